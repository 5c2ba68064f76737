/*
 * Fills in BaseSettingActivity's hooks for the height and weight screen. Tapping either row opens
 * its picker, initData writes the current values with their units, and saveData stores them and
 * returns true.
 */
package com.meldavan.zoulujibuqi.activity;

import android.view.View;

import com.meldavan.zoulujibuqi.AppConfig;
import com.meldavan.zoulujibuqi.R;
import com.meldavan.zoulujibuqi.view.CustormItemLayout;

/**
 * Height and weight, each edited with BaseActivity's pickers. Saving stores both values, the
 * defaults included, so the first-run flow moves on.
 */
public class WeightHeightSettingActivity extends BaseSettingActivity {

    @Override
    protected void initPara() {
        super.initPara();
        setBack(true);
        setTitle(true);
    }

    @Override
    public int intiLayout() {
        return R.layout.activity_weight_height_setting;
    }

    @Override
    public void initView() {
        super.initView();
        setOnClickThisListener(R.id.item_height);
        setOnClickThisListener(R.id.item_weight);
    }

    /**
     * Also called by the pickers after a save.
     */
    @Override
    public void initData() {
        ((CustormItemLayout) findViewById(R.id.item_height)).setValue(AppConfig.getMyHeightWithDefault() + "cm");
        ((CustormItemLayout) findViewById(R.id.item_weight)).setValue(AppConfig.getMyWeightWithDefault() + "kg");
    }

    @Override
    public void onClick(View v) {
        // The base handler sees every click first; ids other than the two rows fall through the
        // switch untouched.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.item_height:
                showPickHeight();
                break;
            case R.id.item_weight:
                showPickWeight();
                break;
        }
    }

    @Override
    boolean saveData() {
        // Reading with the default and then writing means a value that was never set is stored as
        // its default. For example, with no height saved yet, the default height becomes the
        // stored one.
        AppConfig.setMyHeight(AppConfig.getMyHeightWithDefault());
        AppConfig.setMyWeight(AppConfig.getMyWeightWithDefault());
        return true;
    }
}
