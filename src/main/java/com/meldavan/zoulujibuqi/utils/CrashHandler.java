/*
 * A singleton uncaught-exception handler. init records the context and installs the handler as the
 * process default, keeping whatever handler was there before. On an uncaught exception it logs a
 * timestamped stack trace, appends it to crash.log in the app files directory, and then passes the
 * exception on to the earlier handler. init must run before any crash, because uncaughtException
 * reads the context it stores.
 */
package com.meldavan.zoulujibuqi.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

/**
 * 记录未捕获的异常到 files/crash.log，再交给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler INSTANCE = new CrashHandler();
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private Context mContext;

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        mContext = context;
        // A second init must not make this handler its own previous one.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        String text = new Date() + " " + thread.getName() + "\n" + Log.getStackTraceString(ex) + "\n";
        LogUtils.e(text);
        // Append mode (true) keeps earlier crashes in the same file.
        try (FileWriter writer = new FileWriter(new File(mContext.getFilesDir(), "crash.log"), true)) {
            writer.write(text);
        } catch (IOException e) {
            LogUtils.e("CrashHandler:" + e);
        }
        // With no earlier handler, the exception ends here after being logged and written.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
