package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the Umeng page statistics (see UMConfigure): the calls are accepted and dropped.
 */
public class MobclickAgent {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
