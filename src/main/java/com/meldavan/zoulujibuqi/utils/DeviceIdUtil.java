/*
 * Produces a per-installation identifier: a random UUID with its dashes removed, stored in private
 * SharedPreferences on the first call and read back afterwards.
 */
package com.meldavan.zoulujibuqi.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class DeviceIdUtil {
    private static final String KEY_UUID = "device_uuid";

    /**
     * 32位设备标识，首次生成后保存，同一安装内不变
     */
    public static synchronized String getUUID32(Context context) {
        SharedPreferences sp = context.getSharedPreferences("device_id", Context.MODE_PRIVATE);
        String uuid = sp.getString(KEY_UUID, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString().replace("-", "");
            // commit writes synchronously and the method is synchronized, so concurrent first
            // calls in this process all get the same stored id.
            sp.edit().putString(KEY_UUID, uuid).commit();
        }
        return uuid;
    }
}
