/*
 * Thin wrappers over android.util.Log: calls without a tag use one fixed app tag, and only debug
 * logging accepts a custom tag.
 */
package com.meldavan.zoulujibuqi.utils;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "zoulujibuqi";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
