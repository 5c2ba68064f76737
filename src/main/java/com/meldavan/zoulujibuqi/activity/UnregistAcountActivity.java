/*
 * Shows the account and application time of an account-cancellation request, both taken from
 * intent extras, and closes when the confirm button is tapped.
 */
package com.meldavan.zoulujibuqi.activity;

import android.content.Intent;
import android.view.View;

import com.meldavan.zoulujibuqi.R;

public class UnregistAcountActivity extends BaseActivity {


    String applyTime;
    String finishTime;
    String mobile;

    @Override
    protected void initPara() {
        super.initPara();
    }

    @Override
    public int intiLayout() {
        return R.layout.activity_unregist_acount;
    }

    @Override
    public void initView() {
        setOnClickThisListener(R.id.btn_cofirm);

    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            applyTime = intent.getStringExtra("applyTime");
            finishTime = intent.getStringExtra("finishTime");
            mobile = intent.getStringExtra("mobile");
            // Text is set only when an intent is present; the mobile value and the apply time go
            // on two lines.
            setTextById(R.id.cancel_info, "注销账号：" + mobile + " \n申请时间：" + applyTime);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_cofirm:
                finish();
                break;


        }
    }
}
