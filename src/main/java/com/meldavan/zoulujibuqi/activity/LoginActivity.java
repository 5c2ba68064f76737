/*
 * Runs a phone-number login that uses an SMS verification code. The code button checks the number
 * and the network, then requests a code on a separate thread. It also starts a 60-second countdown
 * on a Timer whose ticks post label updates to the UI thread, and the button is re-enabled when
 * the count reaches zero. The login button sends the number and code through AccountUtils.toLogin.
 * On success it stores the account id, token, number and code in ACache, sets
 * AccountUtils.needRefreshLoginInfo and finishes. While the inherited isFirstSetting flag is set,
 * back is ignored and leaving goes through MainActivity.
 */
package com.meldavan.zoulujibuqi.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.squareup.okhttp.Request;
import com.meldavan.zoulujibuqi.R;
import com.meldavan.zoulujibuqi.net.AccountUtils;
import com.meldavan.zoulujibuqi.net.OkHttpClientManager;
import com.meldavan.zoulujibuqi.net.bean.LoginResult;
import com.meldavan.zoulujibuqi.utils.ACache;
import com.meldavan.zoulujibuqi.utils.IsNetwork;
import com.meldavan.zoulujibuqi.utils.LogUtils;

import java.util.Timer;
import java.util.TimerTask;

public class LoginActivity  extends BaseSettingActivity{

    /**
     * Created for each code request and set to null once the countdown ends, so a null value means
     * no countdown is running.
     */
    private Timer mTimer;
    private int SECOND = 1;
    /**
     * Seconds left before a new code can be requested; the timer thread decrements it and the UI
     * runnable it posts reads it.
     */
    int remainSecond = 60;
    private TimerTask mTimerTask;
    private TextView veriCodeView;


    @Override
    protected void initPara() {
        super.initPara();
    }

    @Override
    public void initView() {

        setOnClickThisListener(R.id.action_secret);
        setOnClickThisListener(R.id.action_agreement);
        setOnClickThisListener(R.id.login);
        setOnClickThisListener(R.id.func_get_vericode);
        // Kept so the countdown can change this button's text and enabled state from the posted
        // runnable.
        veriCodeView = findViewById(R.id.func_get_vericode);


    }

    @Override
    public void initData() {
       // Prefills the number saved after the last successful login.
       setTextById(R.id.input_phone, ACache.get(getContext()).getAsString("KEY_MOBILE"));
    }

    @Override
    boolean saveData() {
        // Nothing is stored through this path; the login result is saved in the login callback
        // instead.
        return false;
    }

    @Override
    public void onBackPressed() {
        // On the first-setting pass back does nothing, so the user has to log in or use the back
        // button, which opens MainActivity.
        if(!isFirstSetting) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.bt_back:
                // On the first-setting pass MainActivity is started before finishing, so closing
                // this screen leads to the main screen.
                if(isFirstSetting) {
                    startActivity(MainActivity.class);
                }
                finish();
                break;
            case R.id.func_get_vericode:
                final String mobile = getTextValue(R.id.input_phone);
                if(TextUtils.isEmpty(mobile)) {
                    showToast("请输入手机号");
                    return;
                }
                // Accepts only 11 characters beginning with 1; a 10-digit number, or one starting
                // with 2, is rejected with a toast.
                if(!(mobile.startsWith("1") && mobile.length() == 11)) {
                    showToast("请输入正确手机号");
                    return;
                }
                if(!IsNetwork.isNetwork(getContext())){
                    showToast("请检查网络连接");
                    return;
                }

                // Stays disabled until the countdown finishes, which blocks repeated requests.
                v.setEnabled(false);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The result is only logged, so the countdown below starts whether or not
                        // the request succeeds.
                        LogUtils.d("Login regist:"+AccountUtils.getRegistLoginCode(mobile));
                    }
                }).start();

                // Reset here so a request made after a finished countdown counts from 60 again.
                remainSecond = 60;
                mTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        remainSecond--;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The first tick comes 100 ms after scheduling and shows 59. The
                                // 60th tick, at about 59.1 s, brings the count to 0 and restores
                                // the button.
                                if(remainSecond>0) {
                                    veriCodeView.setText(remainSecond + "秒后重试");
                                } else {
                                    // Cancelling on the UI thread stops further ticks, and setting
                                    // the field to null lets onDestroy skip the cancel.
                                    mTimer.cancel();
                                    mTimer = null;
                                    veriCodeView.setText(R.string.str_get_vericode);
                                    veriCodeView.setEnabled(true);
                                }
                            }
                        });

                    }
                };
                mTimer = new Timer();
                // SECOND is 1, so the period is 1000 ms.
                mTimer.schedule(mTimerTask, 100, 1000 * SECOND);
                break;
            case R.id.action_secret:{
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("url", "file:///android_asset/privacy.html");
                startActivity(intent);
                break;
            }
            case R.id.action_agreement:{
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("url", "file:///android_asset/network.html");
                startActivity(intent);
                break;
            }
            case R.id.login:
                if(TextUtils.isEmpty(getTextValue(R.id.input_phone))) {
                    showToast("请输入手机号");
                    return;
                }
                final String code = getTextValue(R.id.input_vericode);
                final String mobileLogin = getTextValue(R.id.input_phone);
                if(TextUtils.isEmpty(code)) {
                    showToast("请输入验证码");
                    break;
                }
                if(!IsNetwork.isNetwork(getContext())){
                    showToast("请检查网络连接");
                    return;
                }

                showToast("正在登录...");
                // Disabled while the request is in flight; both failure paths below re-enable it.
                v.setEnabled(false);
                AccountUtils.toLogin(getContext(), mobileLogin, code, new OkHttpClientManager.ResultCallback<LoginResult>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        showToast("登录失败！");
                        v.setEnabled(true);
                    }

                    @Override
                    public void onResponse(LoginResult httpResult) {
                        if (httpResult!=null) {
                            LogUtils.d("login:"+httpResult.toString());
                            // Success needs both the success flag and a non-null result; any other
                            // response falls through to the failure toast below.
                            if(httpResult!=null&&httpResult.getSuccess()&&httpResult.getResult()!=null) {
                                ACache.get(getContext()).put("KEY_ACCOUNT_ID",httpResult.getResult().getAccountId());
                                // The token is saved with the AccountUtils.SAVE_TIME_TOKEN
                                // lifetime, while the other entries are saved without one.
                                ACache.get(getContext()).put("KEY_TOKEN", httpResult.getResult().getToken(),AccountUtils.SAVE_TIME_TOKEN);
								ACache.get(getContext()).put("KEY_MOBILE", mobileLogin);
                                ACache.get(getContext()).put("KEY_VERI_CODE", code);
                                LogUtils.d("login save token:登录成功");
                                if(isFirstSetting) {
                                    startActivity(MainActivity.class);
                                }
                                showToast("登录成功！");
                                // Tells MainActivity to reload account info on its next onResume.
                                AccountUtils.needRefreshLoginInfo = true;
                                finish();
                                return;
                            }
                        }
                        showToast("登录失败！");
                        v.setEnabled(true);
                    }
                });

                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mTimer is null before a code is requested and once the countdown has finished. Otherwise
        // cancelling stops ticks that would still post UI updates.
        if (mTimer != null) {
            mTimer.cancel();
        }

    }

    @Override
    public int intiLayout() {
        return R.layout.activity_login;
    }
}
