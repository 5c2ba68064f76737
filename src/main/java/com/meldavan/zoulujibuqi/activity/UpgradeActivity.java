/*
 * Presents an app update offer built from a VersionInfoVo that arrives as JSON in the "data"
 * extra. The update button opens the version's link URL with ACTION_VIEW and closes the activity.
 * Unless the update is forced, a cancel button records an "ignore" marker in ACache and closes it.
 * downloadApk fetches an APK on a background AsyncTask behind a progress dialog. On success it
 * hands the file to installApk, which cancels the offer dialog and launches the package installer.
 */
package com.meldavan.zoulujibuqi.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.gson.Gson;
import com.meldavan.zoulujibuqi.R;
import com.meldavan.zoulujibuqi.StepApp;
import com.meldavan.zoulujibuqi.net.bean.AppBaseResult;
import com.meldavan.zoulujibuqi.utils.ACache;
import com.meldavan.zoulujibuqi.utils.FileProvider8;
import com.meldavan.zoulujibuqi.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import lx.com.lxdialog.LxDialog;

public class UpgradeActivity extends Activity {

    AppBaseResult.VersionInfoVo versionInfoVo;
    ProgressDialog dialog;
    Dialog upgradeDialog;
    boolean waitToDownload = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any failure while parsing the extra or building the dialog, such as a missing or
        // malformed "data" value, is logged and the activity finishes instead of showing an empty
        // screen.
        try {
            versionInfoVo = new Gson().fromJson(getIntent().getStringExtra("data"), AppBaseResult.VersionInfoVo.class);
            LxDialog.Builder builder = new LxDialog.Builder(this)
                    .setIcon(R.drawable.ic_upgrade_logo)
                    .setTitle(versionInfoVo.getTitle())
                    .setTitleSub("版本号：V" + versionInfoVo.getVersion())
                    .setMessage(versionInfoVo.getContent())
                    .setClickNotCancel(true)
                    .setPositiveButton("立即更新",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intentJump = new Intent(Intent.ACTION_VIEW, Uri.parse(versionInfoVo.getLinkUrl()));
                                    startActivity(intentJump);
                                    finish();
                                }
                            });
            // A forced update gets no negative button, which leaves the update button as the only
            // way out, since the dialog also ignores back presses and outside taps.
            if (!versionInfoVo.getForceUp()) {
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The cancel choice is kept in ACache under upgrade_last before the
                        // activity closes.
                        ACache.get(getApplicationContext()).put("upgrade_last", "ignore", 604800);
                        finish();
                    }
                });
            }
            upgradeDialog = builder.show();
            upgradeDialog.setCancelable(false);
            upgradeDialog.setCanceledOnTouchOutside(false);
            // A call to cancel(), including the one in installApk, ends the activity through this
            // listener.
            upgradeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
        } catch (Exception e) {
            LogUtils.e("UpgradeActivity error:" + e);
            finish();
        }
    }

    public void installApk(String fileDirect) {
        // Cancelling the offer dialog fires its cancel listener, which finishes this activity
        // before the installer intent is started.
        if (null != upgradeDialog && upgradeDialog.isShowing()) {
            upgradeDialog.cancel();
        }
        File apkFile = new File(fileDirect);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // FileProvider8 fills in the intent's data and the APK MIME type for the file, with the
        // true flag passed through.
        FileProvider8.setIntentDataAndType(this, intent, "application/vnd.android.package-archive",
                apkFile, true);
        startActivity(intent);
    }

    private void downloadApk(final String download_url, final String fileDirect) {
        // Back presses and outside taps cannot dismiss the spinner dialog; it stays until
        // onPostExecute dismisses it.
        dialog = new ProgressDialog(UpgradeActivity.this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("正在下载安装包...");
        dialog.setTitle("版本更新");
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        new AsyncTask<String, Integer, String>() {

            @Override
            protected String doInBackground(String... sUrl) {
                InputStream input = null;
                OutputStream output = null;
                HttpURLConnection connection = null;
                try {
                    File apkFile = new File(fileDirect);
                    // Any earlier file at the target path is removed, so the download starts from
                    // an empty file.
                    if (apkFile.exists()) {
                        apkFile.delete();
                    }

                    URL url = new URL(sUrl[0]);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.connect();

                    // expect HTTP 200 OK, so we don't mistakenly save error report
                    // instead of the file
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        // The returned string becomes the failure text that onPostExecute logs and
                        // shows.
                        return "Server returned HTTP " + connection.getResponseCode()
                                + " " + connection.getResponseMessage();
                    }

                    // this will be useful to display download percentage
                    // might be -1: server did not report the length
                    int fileLength = connection.getContentLength();

                    // download the file
                    input = connection.getInputStream();
                    output = new FileOutputStream(fileDirect);

                    // Copies in 4096-byte chunks. When the length is known, the percentage is
                    // total*100/fileLength, so 2048 of 8192 bytes reports 25.
                    byte data[] = new byte[4096];
                    long total = 0;
                    int count;
                    while ((count = input.read(data)) != -1) {
                        // stop if the task was cancelled
                        if (isCancelled()) {
                            input.close();
                            // Returning null here does not lead to an install, because a cancelled
                            // AsyncTask calls onCancelled rather than onPostExecute.
                            return null;
                        }
                        total += count;
                        // publishing the progress....
                        if (fileLength > 0) // only if total length is known
                            publishProgress((int) (total * 100 / fileLength));
                        output.write(data, 0, count);
                    }
                } catch (Exception e) {
                    // Any exception becomes the result string, which marks the download as failed.
                    return e.toString();
                } finally {
                    try {
                        if (output != null) {
                            output.close();
                        }
                        if (input != null) {
                            input.close();
                        }
                    } catch (IOException ignored) {
                    }

                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                // Null is the success signal that onPostExecute turns into an install.
                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialog.show();
            }

            @Override
            protected void onProgressUpdate(Integer... progress) {
                super.onProgressUpdate(progress);
                // if we get here, length is known, now set indeterminate to false
                dialog.setIndeterminate(false);
                // Switches from indeterminate to a 0–100 scale once the first percentage arrives.
                dialog.setMax(100);
                dialog.setProgress(progress[0]);
            }

            @Override
            protected void onPostExecute(String result) {
                dialog.dismiss();
                // A non-null result is an error description, written to the log and shown in a
                // toast; null means the file is complete at fileDirect.
                if (result != null) {
                    LogUtils.e("下载失败" + result);
                    StepApp.showToast("下载失败: "+result);
                } else {
                    StepApp.showToast("下载完成, 准备安装!");
                    installApk(fileDirect);
                }
            }
        }.execute(download_url, null, null);
    }
}
