/*
 * Sets up the about screen through BaseActivity's hooks: initPara turns on the arrow, intiLayout
 * gives the layout and initData writes a labelled version line.
 */
package com.meldavan.zoulujibuqi.activity;

import com.meldavan.zoulujibuqi.BuildConfig;
import com.meldavan.zoulujibuqi.R;

/**
 * Shows the app's name and version.
 */
public class AboutUsActivity extends BaseActivity {

    @Override
    protected void initPara() {
        super.initPara();
        setArrow(true);
    }

    @Override
    public int intiLayout() {
        return R.layout.activity_about_us;
    }

    @Override
    public void initView() {
    }

    @Override
    public void initData() {
        setTextById(R.id.tv_version, "版本号：V" + BuildConfig.VERSION_NAME);
    }
}
