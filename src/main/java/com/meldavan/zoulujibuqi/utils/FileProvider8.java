/*
 * Puts a file into an Intent's data with a MIME type, choosing the URI form by Android version.
 * From API 24 (N) it uses a content URI from the app's FileProvider authority, with read
 * permission and optionally write permission granted to the receiver. Below that it uses a plain
 * file URI.
 */
package com.meldavan.zoulujibuqi.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * 从Android 7.0起文件须经FileProvider（@xml/file_paths）以content://分享
 */
public class FileProvider8 {
    /**
     * This must match the provider authority declared for the app, or getUriForFile fails.
     */
    public static final String AUTHORITY = "com.meldavan.zoulujibuqi.fileprovider";

    public static void setIntentDataAndType(Context context, Intent intent, String type, File file, boolean writeAble) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setDataAndType(FileProvider.getUriForFile(context, AUTHORITY, file), type);
            // The grant flags let the receiving app open the content URI for this intent only.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (writeAble) {
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        } else {
            intent.setDataAndType(Uri.fromFile(file), type);
        }
    }
}
