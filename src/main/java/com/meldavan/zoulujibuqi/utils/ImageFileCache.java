/*
 * Downloads images by URL into a folder under the app cache directory and decodes them from there.
 * Each URL maps to a file named by the hex of its hash code. An existing file is decoded without
 * network access. Otherwise download fetches the image over HttpURLConnection into a per-thread
 * temporary file and renames it into place. Calls block on network and disk.
 */
package com.meldavan.zoulujibuqi.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.meldavan.zoulujibuqi.StepApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络图片缓存在磁盘，每个地址只下载一次
 */
public class ImageFileCache {

    /**
     * 在后台线程调用；地址为空或下载失败时返回null
     */
    public static Bitmap getBitmap(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        File dir = new File(StepApp.getInstance().getCacheDir(), "images");
        dir.mkdirs();
        // toHexString treats the hash as unsigned; e.g. a hash of -1 gives the name "ffffffff".
        File file = new File(dir, Integer.toHexString(url.hashCode()));
        // Thanks to short-circuiting, download runs only when no cached file exists.
        if (!file.exists() && !download(url, file)) {
            return null;
        }
        // decodeFile returns null if the cached bytes are not a decodable image.
        return BitmapFactory.decodeFile(file.getPath());
    }

    /**
     * Written to a temporary file first and then renamed, so a concurrent reader sees either no
     * file or the whole image.
     */
    private static boolean download(String url, File file) {
        HttpURLConnection connection = null;
        // The thread id suffix gives each concurrent downloader of the same URL its own temporary
        // file.
        File part = new File(file.getPath() + "." + Thread.currentThread().getId());
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Any status other than 200 fails before a temporary file is created.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[4096];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            }
            // The method's result is whether the rename into the final name succeeded.
            return part.renameTo(file);
        } catch (Exception e) {
            LogUtils.e("ImageFileCache " + url + ":" + e);
            // Removes a partial temporary file so a later call starts fresh, since the final file
            // was never created.
            part.delete();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
