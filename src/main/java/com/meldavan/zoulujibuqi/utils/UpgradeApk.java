/*
 * Launches the system installer for an APK file at the given path, using FileProvider8 so that
 * newer Android versions receive a content URI.
 */
package com.meldavan.zoulujibuqi.utils;

import android.content.Context;
import android.content.Intent;

import java.io.File;

public class UpgradeApk {

    /**
     * 打开下载好的安装包进行安装
     */
    public static void install(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets this start from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        FileProvider8.setIntentDataAndType(context, intent, "application/vnd.android.package-archive", new File(path), false);
        context.startActivity(intent);
    }
}
