/*
 * Checks for an active, connected network through ConnectivityManager, and can show a toast when
 * there is none.
 */
package com.meldavan.zoulujibuqi.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class IsNetwork {

    public static boolean isNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager and no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 无网络时提示并返回false
     */
    public static boolean checkConnectNet(Context context) {
        if (isNetwork(context)) {
            return true;
        }
        // Toast must be shown from a thread with a Looper, normally the main thread.
        Toast.makeText(context, "网络不可用，请检查网络连接", Toast.LENGTH_SHORT).show();
        return false;
    }
}
