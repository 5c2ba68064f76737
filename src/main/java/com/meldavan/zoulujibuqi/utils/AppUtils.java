/*
 * Reads the installed app's version name and compares dotted numeric version strings segment by
 * segment.
 */
package com.meldavan.zoulujibuqi.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtils {

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e("getVersionName:" + e);
            // An unknown package yields an empty string rather than null.
            return "";
        }
    }

    /**
     * 按点分数字逐段比较，缺少的段按0算：version1较旧返回负数，相同返回0，较新返回正数
     */
    public static int compareVersion(String version1, String version2) {
        String[] parts1 = version1.split("\\.");
        String[] parts2 = version2.split("\\.");
        for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
            // A missing segment counts as 0, so "1.2" and "1.2.0" compare equal; e.g. "1.10"
            // against "1.9" compares 10 with 9 and returns 1.
            int v1 = i < parts1.length ? Integer.parseInt(parts1[i].trim()) : 0;
            int v2 = i < parts2.length ? Integer.parseInt(parts2[i].trim()) : 0;
            if (v1 != v2) {
                // Only -1 or 1 is returned here, never the size of the difference.
                return v1 < v2 ? -1 : 1;
            }
        }
        return 0;
    }
}
