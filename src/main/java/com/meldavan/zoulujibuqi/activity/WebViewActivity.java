package com.meldavan.zoulujibuqi.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.meldavan.zoulujibuqi.R;

/**
 * Shows the page given in the "url" extra. The agreement pages open before the user has agreed,
 * so this screen skips the permission check and sets itself up at once.
 */
public class WebViewActivity extends BaseActivity {

    @Override
    protected void initPara() {
        super.initPara();
        setArrow(true);
    }

    @Override
    public boolean shouldShowServerDialog() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        reOnCreate(false);
    }

    @Override
    public int intiLayout() {
        return R.layout.activity_webview;
    }

    @Override
    public void initView() {
    }

    @Override
    public void initData() {
        ((WebView) findViewById(R.id.web_view)).loadUrl(getIntent().getStringExtra("url"));
    }
}
