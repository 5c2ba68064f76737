/*
 * Runs one batch job off the main thread (a content-resolver update, a delete, or a list of
 * runnables) and reports back on the thread that built the task. The constructor creates a Handler
 * bound to the constructing thread's looper, so the task must be created on a looper thread,
 * usually the UI thread. Fluent setters set the dialog text, the completion toast and the callback
 * before update, delete or start is called. Completion steps (dismissing the dialog, setting the
 * finished flag, running the callback, showing the toast) are posted through that Handler.
 */
package com.meldavan.zoulujibuqi.utils;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.Set;

public class BatchAsyncTask {
    public static final int DELETE = 0;
    public static final int UPDATE = 1;
    Context mContext;
    Handler mHandler;
    Runnable[] mRunables;
    Runnable mBackRun;
    private boolean isFinished = false;
    /**
     * Opaque value kept for the caller; nothing in this class reads it.
     */
    private Object tag;

    public void setTag(Object obj) {
        this.tag = obj;
    }

    public Object getTag() {
        return tag;
    }

    public boolean isFinished() {
        return isFinished;
    }

    public void setFinished(boolean isFinished) {
        this.isFinished = isFinished;
    }

    public BatchAsyncTask(Context context, Runnable backRun) {
        this.mContext = context;
        this.mBackRun = backRun;
        this.mHandler = new Handler();
    }

    public BatchAsyncTask(Context context) {
        this(context, null);
    }

    private Uri uri;
    private String selection;
    private ContentValues contentValues;

    public void update(Uri uri, String selection, ContentValues contentValues) {
        this.uri = uri;
        this.selection = selection;
        this.contentValues = contentValues;
        this.type = UPDATE;
        start();
    }

    /**
     * -1 matches neither UPDATE nor DELETE, so doTask runs the runnables from setRunable instead;
     * update and delete set it before starting.
     */
    int type = -1;

    public void delete(Uri uri, String selection) {
        this.uri = uri;
        this.selection = selection;
        this.type = DELETE;
        start();
    }

    private boolean showProgressDialog = false;

    /**
     * Runs on the worker thread with null selection args, so selection must be a complete where
     * clause, e.g. "_id" + joinIdsWithIn(ids). Runnables run in array order, and if one throws,
     * the rest and the completion post are skipped.
     */
    private void doTask() {
        if (type == UPDATE) {
            mContext.getContentResolver().update(uri, contentValues, selection,
                    null);
        } else if (type == DELETE) {
            mContext.getContentResolver().delete(uri, selection, null);
        } else {
            if (mRunables != null) {
                for (Runnable runnable : mRunables) {
                    runnable.run();
                }
            }
        }
    }

    private Thread taskThread;

    public BatchAsyncTask start() {
        if (showProgressDialog) {
            createProgressDialog();
        }
        // The dialog only appears if the task is still running after 500 ms
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Does nothing when no dialog was created, or when the task already finished and
                // dismissProgressDialog cleared the field.
                showProgressDialog();
            }
        }, 500);
        taskThread = new Thread(new Runnable() {

            @Override
            public void run() {
                doTask();
                // Posting back keeps the dialog, callback and toast on the Handler's thread rather
                // than the worker.
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        dismissProgressDialog();
                        // The flag is set before the callback, so the callback already sees
                        // isFinished() as true.
                        setFinished(true);
                        if (mBackRun != null)
                            mBackRun.run();
                        if (!TextUtils.isEmpty(mEndToastStr)) {
                            Toast.makeText(mContext, mEndToastStr,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
        taskThread.start();
        return this;
    }

    private synchronized void dismissProgressDialog() {
        if (mProgressDialog != null)
            mProgressDialog.dismiss();
        // Clearing the field stops the pending 500 ms show from reopening a dismissed dialog.
        mProgressDialog = null;
    }

    private synchronized void showProgressDialog() {
        if (mProgressDialog != null)
            mProgressDialog.show();
    }

    public String getPositiveString() {
        return mPositiveString;
    }

    public BatchAsyncTask setPositiveString(String positiveString) {
        this.mPositiveString = positiveString;
        return this;
    }

    public String getMessage() {
        return mMessage;
    }

    public BatchAsyncTask setMessage(String message) {
        this.mMessage = message;
        return this;
    }

    public String getTitle() {
        return mTitle;
    }

    public BatchAsyncTask setTitle(String title) {
        this.mTitle = title;
        return this;
    }

    public BatchAsyncTask setRunable(Runnable... runables) {
        this.mRunables = runables;
        return this;
    }

    public BatchAsyncTask setBackRunable(Runnable backRun) {
        this.mBackRun = backRun;
        return this;
    }

    private String mMessage;
    private String mTitle;
    private String mProgressStr;
    private String mEndToastStr;
    private String mPositiveString;

    private void createProgressDialog() {
        // Drops any dialog left from an earlier start on this same instance before replacing it.
        dismissProgressDialog();
        mProgressDialog = new ProgressDialog(mContext);
        // Falls back to a built-in loading message when the progress text is empty.
        mProgressDialog.setMessage(TextUtils.isEmpty(getProgressStr())? "正在加载...":getProgressStr());
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
    }

    private ProgressDialog mProgressDialog;

    public String getProgressStr() {
        return mProgressStr;
    }

    public BatchAsyncTask setProgressStr(String mProgressStr) {
        this.mProgressStr = mProgressStr;
        // Setting progress text is the only switch that turns the dialog on.
        showProgressDialog=true;
        return this;
    }

    public BatchAsyncTask setEndToastStr(String mEndToastStr) {
        this.mEndToastStr = mEndToastStr;
        return this;
    }

    /**
     * Only sets the worker's interrupt flag. doTask never checks it, so the completion steps still
     * run once doTask returns.
     */
    public void interrupt() {
        if (taskThread != null) {
            taskThread.interrupt();
        }
    }

    /**
     * Builds an SQL IN suffix from each element's string form in the set's iteration order, e.g.
     * {3, 7} gives " IN(3,7)" and an empty set gives " IN()". Elements are not quoted, so this
     * fits numeric ids.
     */
    public static String joinIdsWithIn(Set set) {
        StringBuilder builder = new StringBuilder();

        Object[] ids = set.toArray();
        for (int i = 0; i < set.size(); i++) {
            if (builder.length() != 0)
                builder.append(",");
            builder.append(ids[i]);
            if (i == set.size() - 1)
                break;
        }
        builder.insert(0, " IN(");
        builder.append(")");
        return builder.toString();
    }
}
