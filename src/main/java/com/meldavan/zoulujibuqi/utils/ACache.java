/*
 * Stores string values on disk under the app cache directory, one file per key. Each file holds an
 * expiry timestamp line followed by the value. put writes either a zero expiry, meaning the value
 * never expires, or now plus the given seconds. getAsString reads the whole file back, splits it
 * at the first newline, and deletes the file and returns null once the expiry has passed.
 */
package com.meldavan.zoulujibuqi.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * 磁盘缓存：每个key一个文件，内容为 "到期时间(毫秒,0为永久)\n值"
 */
public class ACache {
    private final File cacheDir;

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    public static ACache get(Context context) {
        File dir = new File(context.getCacheDir(), "ACache");
        // mkdirs returns false when the directory already exists, which is harmless here.
        dir.mkdirs();
        return new ACache(dir);
    }

    public void put(String key, String value) {
        write(key, "0\n" + value);
    }

    /**
     * @param saveTime 保存时长（秒）
     */
    public void put(String key, String value, int saveTime) {
        // saveTime is widened to long before multiplying, so large second counts do not overflow
        // int; e.g. 3600 s at time T stores T + 3600000.
        write(key, (System.currentTimeMillis() + saveTime * 1000L) + "\n" + value);
    }

    /**
     * 不存在或已过期时返回null
     */
    public String getAsString(String key) {
        File file = getFile(key);
        if (!file.exists()) {
            return null;
        }
        String text;
        try (FileInputStream in = new FileInputStream(file)) {
            // The buffer is sized from the file length, and the loop keeps reading until it is
            // full or the stream ends, since one read may return fewer bytes.
            byte[] data = new byte[(int) file.length()];
            int n = 0;
            while (n < data.length) {
                int r = in.read(data, n, data.length - n);
                if (r < 0) break;
                n += r;
            }
            text = new String(data, 0, n, StandardCharsets.UTF_8);
        } catch (IOException e) {
            LogUtils.e("ACache read " + key + ":" + e);
            return null;
        }
        // Only the first newline splits header from value, so a value may itself contain newlines.
        int split = text.indexOf('\n');
        long expire = Long.parseLong(text.substring(0, split));
        if (expire != 0 && System.currentTimeMillis() > expire) {
            file.delete();
            return null;
        }
        return text.substring(split + 1);
    }

    private void write(String key, String text) {
        try (FileOutputStream out = new FileOutputStream(getFile(key))) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            LogUtils.e("ACache write " + key + ":" + e);
        }
    }

    private File getFile(String key) {
        // The file name is the key's hashCode, so keys with equal hash codes map to the same file.
        return new File(cacheDir, String.valueOf(key.hashCode()));
    }
}
