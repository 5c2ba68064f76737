/*
 * Abstract base for the app's activities: it sets up window options, the title bar and the back
 * button, then holds back screen setup until runtime permissions pass. Subclasses set flags in
 * initPara, which onCreate runs before anything reads them. onCreate then applies the layout from
 * intiLayout and, unless shouldShowServerDialog returns true, requests permissions. Only when the
 * permission callback passes does reOnCreate call initView, mark the activity as initialised and
 * call initData. It also offers view helpers, page statistics in onResume and onPause, height and
 * weight picker dialogs that save to AppConfig and re-run initData, and a background APK download
 * that installs on success.
 */
package com.meldavan.zoulujibuqi.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.githang.statusbar.StatusBarCompat;
import com.umeng.analytics.MobclickAgent;
import com.meldavan.zoulujibuqi.AppConfig;
import com.meldavan.zoulujibuqi.R;
import com.meldavan.zoulujibuqi.StepApp;
import com.meldavan.zoulujibuqi.utils.PermissionsUtils;
import com.meldavan.zoulujibuqi.utils.UpgradeApk;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import lx.com.lxdialog.LxDialog;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * These flags shape setup in onCreate, and isshowtitle is also read by setTitle. To affect
     * setup they must be set from initPara, which runs first.
     */
    private boolean isshowtitle = true;
    private boolean isshowback = true;
    private boolean isFullScreen = false;

    protected final String TAG = this.getClass().getSimpleName();

    /**
     * Becomes true only in reOnCreate, after initView has run; it stays false while permissions
     * are pending or denied.
     */
    private boolean mInit = false;

    /**
     * When true, onCreate swaps the back button's image for the arrow drawable;
     * BaseSettingActivity sets it from its intent in initPara.
     */
    private boolean isArrow = false;

    public boolean isArrow() {
        return isArrow;
    }

    public void setArrow(boolean arrow) {
        isArrow = arrow;
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);

        if (isshowtitle)
            setTextById(R.id.title, title);

    }

    protected void initPara() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Runs before super.onCreate so that subclass flags (title, back, arrow, full screen) are
        // set before any of them is read below.
        initPara();

        super.onCreate(savedInstanceState);

        // requestWindowFeature must be called before setContentView, which is why it comes ahead
        // of the layout step.
        if (!isshowtitle) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        if (isFullScreen) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // A layout id of 0 means no content view is set here. intiLayout is called twice, so it
        // should return the same value each time.
        if (intiLayout() != 0) {
            setContentView(intiLayout());
        }

        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary), false);


        // The back button is wired only if the layout has R.id.bt_back; the cast assumes that view
        // is an ImageView.
        if (isshowback) {
            setOnClickThisListener(R.id.bt_back);
            if (isArrow) {
                View view = findViewById(R.id.bt_back);
                if (view != null) {
                    ImageView imageView = (ImageView) view;
                    imageView.setImageResource(R.mipmap.back);
                }
            }

        }

        // Copies the title from the manifest label, or from an earlier setTitle call, into the
        // layout's title view now that it exists.
        if (isshowtitle) {
            setTextById(R.id.title, getTitle());
        }

        // When a subclass returns true, no permission request starts here, so initView and
        // initData are not reached through this path.
        if (!shouldShowServerDialog()) {
            checkPermission();
        }
    }

    /**
     * Called from the permission callback once the required permissions pass. initView runs before
     * mInit is set and initData runs after, so initData can rely on the views set up in initView.
     */
    public void reOnCreate(boolean load) {

        initView();

        mInit = true;

        initData();
    }

    /**
     * Hook for subclasses; the default false lets onCreate go straight to the permission check.
     */
    public boolean shouldShowServerDialog() {
        return false;
    }

    /**
     * Return the layout resource, or 0 to skip setContentView.
     */
    public abstract int intiLayout();

    public abstract void initView();

    public abstract void initData();

    /**
     * Overload that toggles the title flag rather than setting title text.
     */
    public void setTitle(boolean isshowtitle) {
        this.isshowtitle = isshowtitle;
    }

    public void setFullScreen(boolean isFullScreen) {
        this.isFullScreen = isFullScreen;
    }

    public void setBack(boolean isshowback) {
        this.isshowback = isshowback;
    }

    public void toastLong(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action bar's home/up button closes the activity.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public boolean isInit() {
        return this.mInit;
    }

    /**
     * 检查权限
     */
    public void checkPermission() {
        // API 28 and above use the BasicPermissions10 list and older versions use
        // BasicPermissions; both report to the same callback.
        if(Build.VERSION.SDK_INT >= 28){
            PermissionsUtils.getInstance().chekPermissions(this, AppConfig.BasicPermissions10, permissionsResult);
        }else{
            PermissionsUtils.getInstance().chekPermissions(this, AppConfig.BasicPermissions, permissionsResult);
        }

    }


    /**
     * Shared callback for every permission request that checkPermission makes.
     */
    PermissionsUtils.IPermissionsResult permissionsResult = new PermissionsUtils.IPermissionsResult() {
        @Override
        public void passPermissons() {
            reOnCreate(false);
        }

        @Override
        public void forbitPermissons() {
            // Back presses and outside taps can't dismiss this dialog, and its only button asks
            // again, so the screen stays blocked until the permissions pass.
            new AlertDialog.Builder(getContext()).setCancelable(false).setTitle("").setMessage("权限不通过!").setCancelable(false).setPositiveButton("设置权限", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    checkPermission();
                }
            }).create().show();
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 将请求结果交给PermissionsUtils处理
        PermissionsUtils.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //友盟页面统计
        MobclickAgent.onResume(getContext());
    }

    @Override
    protected void onPause() {
        super.onPause();
        //友盟页面统计
        MobclickAgent.onPause(getContext());
    }

    /**
     * Spinner shown while downloadApk runs; a new one is created on each call.
     */
    private ProgressDialog dialog;
    private ProgressDialog activeDialog;

    /**
     * app内置下载
     *
     * @param url
     * @param fileDirect
     */
    private void downloadApk(String url, final String fileDirect) {
        // The dialog is not cancelable, so the user can't dismiss it while the download runs;
        // onPostExecute dismisses it.
        dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);//设置转圈样式进度条
        dialog.setMessage("正在下载安装包...");
        dialog.setTitle("版本更新");
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        // doInBackground returns null on success and an error text otherwise. onPostExecute uses
        // that result to choose between installing the file and showing the failure.
        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... sUrl) {
                InputStream input = null;
                OutputStream output = null;
                HttpURLConnection connection = null;
                try {
                    URL url = new URL(sUrl[0]);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.connect();

                    // expect HTTP 200 OK, so we don't mistakenly save error report instead of the file
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        return "Server returned HTTP " + connection.getResponseCode()
                                + " " + connection.getResponseMessage();
                    }

                    // this will be useful to display download percentage
                    // might be -1: server did not report the length
                    int fileLength = connection.getContentLength();

                    // download the file
                    input = connection.getInputStream();
                    output = new FileOutputStream(fileDirect);

                    // Copies in 4 KB chunks. total is a long so that total * 100 can't overflow an
                    // int on large files; for example, with fileLength 2,000,000 and total 500,000
                    // the published progress is 25.
                    byte data[] = new byte[4096];
                    long total = 0;
                    int count;
                    while ((count = input.read(data)) != -1) {
                        // allow canceling with back button
                        if (isCancelled()) {
                            input.close();
                            return null;
                        }
                        total += count;
                        // publishing the progress....
                        if (fileLength > 0) // only if total length is known
                            publishProgress((int) (total * 100 / fileLength));
                        output.write(data, 0, count);
                    }
                } catch (Exception e) {
                    // Any failure, such as an unreachable URL or an unwritable fileDirect, becomes
                    // the result text shown in the toast.
                    return e.toString();
                } finally {
                    // Close errors are ignored so they can't replace the result already returned.
                    try {
                        if (output != null)
                            output.close();
                        if (input != null)
                            input.close();
                    } catch (IOException ignored) {
                    }

                    if (connection != null)
                        connection.disconnect();
                }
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
                dialog.setMax(100);
                dialog.setProgress(progress[0]);
            }

            @Override
            protected void onPostExecute(String result) {
                dialog.dismiss();
                if (result != null) {
                    toastLong("下载失败: " + result);
                } else {
                    toastLong("下载完成, 准备安装!");
                    // The file is installed only after a complete download; fileDirect is the same
                    // path the stream wrote to.
                    UpgradeApk.install(getBaseContext(), fileDirect);
                }
            }
        }.execute(url, null, null);
    }

    /**
     * Does nothing when the id isn't in the current layout.
     */
    public void setVisibility(int id, boolean isShow) {
        if (findViewById(id) != null)
            setVisibility(findViewById(id), isShow);
    }

    public void setVisibility(View view, boolean isShow) {
        // Uses GONE, not INVISIBLE, so hidden views give up their layout space.
        view.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public void setOnClickThisListener(int id) {
        if (findViewById(id) != null) {
            // Routes clicks to this activity's onClick, which subclasses extend by view id.
            findViewById(id).setOnClickListener(this);
        }
    }

    public void setTextById(int id, CharSequence text) {
        View view = findViewById(id);

        // A null text or a missing view leaves things untouched. A view that is found is made
        // visible even when it isn't a TextView and its text can't be set.
        if (view != null && text != null) {

            view.setVisibility(View.VISIBLE);

            if (view instanceof TextView) {
                ((TextView) view).setText(text);
            }
        }

    }

    public void startActivity(Class<?> c) {

        startActivity(new Intent(this, c));

    }

    @Override
    public void onClick(View v) {

        // Only the back button is handled here; BaseSettingActivity overrides onClick and passes
        // bt_back back to this method.
        switch (v.getId()) {
            case R.id.bt_back:
                onBackPressed();
                break;

        }

    }

    /**
     * Returns null when the view is missing or isn't a TextView, otherwise its current text.
     */
    public String getTextValue(int id) {
        View view = findViewById(id);
        if (view != null) {
            if (view instanceof TextView) {
                return ((TextView) view).getText().toString();
            }
        }
        return null;
    }

    public void showPickHeight() {
        View view = getLayoutInflater().inflate(R.layout.ly_view_height_picker, null);
        NumberPickerView pickerView = view.findViewById(R.id.picker);

        pickerView.setSelectedTextColor(getColor(R.color.color_green));
        pickerView.setDividerColor(getColor(R.color.color_divider));

        int height = AppConfig.getMyHeightWithDefault();
        // The labels run from 0 to 249, so a picker index equals the height it shows and getValue
        // can be saved directly.
        String[] strings = new String[250];
        for (int i = 0; i < strings.length; i++) {
            strings[i] = "" + i;
        }
        pickerView.refreshByNewDisplayedValues(strings);
        // The stored height, or AppConfig's default, selects the starting row.
        pickerView.setValue(height);

        new LxDialog.Builder(getContext())
                .setTitle("身高")
                .setView(view)
                .setNegativeButton("取消", null)
                .setPositiveButton("保存", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Saving re-runs initData so the screen shows the new height.
                        AppConfig.setMyHeight(pickerView.getValue());
                        initData();
                    }
                }).show();

    }

    public void showPickWeight() {
        float weight = AppConfig.getMyWeightWithDefault();
        View view = getLayoutInflater().inflate(R.layout.ly_view_weight_picker, null);

        NumberPickerView pickerView = view.findViewById(R.id.picker);

        pickerView.setSelectedTextColor(getColor(R.color.color_green));
        pickerView.setDividerColor(getColor(R.color.color_divider));

        // The weight is split into a whole part (0..249) and one decimal digit (0..9). For
        // example, 62.3 gives 62 and 3. The whole part is truncated; the decimal digit is rounded,
        // since a float such as 62.3f holds a fraction just below 0.3.
        int w = (int) (weight);

        String[] strings = new String[250];
        for (int i = 0; i < strings.length; i++) {
            strings[i] = "" + i;
        }
        pickerView.refreshByNewDisplayedValues(strings);
        pickerView.setValue(w);

        NumberPickerView pickerViewD = view.findViewById(R.id.picker_d);

        pickerViewD.setSelectedTextColor(getColor(R.color.color_green));
        pickerViewD.setDividerColor(getColor(R.color.color_divider));

        String[] decimalLabels = new String[10];
        for (int i = 0; i < decimalLabels.length; i++) {
            decimalLabels[i] = "" + i;
        }

        pickerViewD.refreshByNewDisplayedValues(decimalLabels);
        float fraction = weight - (int) (weight);
        pickerViewD.setValue(Math.round(fraction * 10));

        new LxDialog.Builder(getContext())
                .setTitle("体重")
                .setView(view)
                .setNegativeButton("取消", null)
                .setPositiveButton("保存", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The two pickers are recombined: a whole part of 62 and a digit of 3 save
                        // 62 + 0.3f, about 62.3. initData then refreshes the screen.
                        AppConfig.setMyWeight(pickerView.getValue() + (pickerViewD.getValue() * 0.1f));
                        initData();
                    }
                }).show();

    }

    public void showToast(String msg) {
        StepApp.showToast(msg);
    }

    public void cancelToast() {
        StepApp.cancelToast();
    }


    /**
     * Returns the activity itself, for use inside anonymous classes where this would refer to the
     * inner object.
     */
    public Context getContext() {

        return BaseActivity.this;
    }
}
