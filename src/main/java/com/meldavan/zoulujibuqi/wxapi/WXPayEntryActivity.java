/*
 * Receives WeChat SDK callbacks and reacts to payment results. onCreate builds the IWXAPI with the
 * app id and hands it the launching intent, and onNewIntent does the same for later intents, so
 * onResp fires with this activity as handler. A successful payment shows a toast and runs a batch
 * task that checks the stored order, flags VIP info for refresh and closes the activity without
 * animation. Any other result code only shows a failure toast and leaves the activity open.
 */
package com.meldavan.zoulujibuqi.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.meldavan.zoulujibuqi.StepApp;
import com.meldavan.zoulujibuqi.net.AccountUtils;
import com.meldavan.zoulujibuqi.utils.BatchAsyncTask;
import com.meldavan.zoulujibuqi.utils.LogUtils;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "WXPayEntryActivity";

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, AccountUtils.WX_APP_ID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent, so later reads see the latest
        // callback rather than the launch one.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp resp) {
        LogUtils.d(TAG, "onPayFinish, errCode = " + resp.errCode);

        // 5: pay response type
        if (resp.getType() == 5) {
            if (resp.errCode == 0) {
                StepApp.showToast("支付成功");
                new BatchAsyncTask(WXPayEntryActivity.this).setRunable(new Runnable() {
                    @Override
                    public void run() {
                        AccountUtils.checkPayResult(WXPayEntryActivity.this, AccountUtils.WX_ORDER_ID);
                        AccountUtils.needRefreshVipInfo = true;
                        // finish is posted to the UI thread so the activity closes there whatever
                        // thread runs the task, and only after the order check and flag update.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                                //不使用转场动画
                                overridePendingTransition(0, 0);
                            }
                        });
                    }
                }).setProgressStr("正在加载...").start();
            } else {
                StepApp.showToast("支付失败，请重试");
            }
        }
    }

}
