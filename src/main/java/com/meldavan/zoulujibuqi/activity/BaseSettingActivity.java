/*
 * Base for settings screens that save through a btn_save button and can run as a step of a
 * first-time setup flow, marked by the isFirstSetting intent extra. In that flow the arrow
 * drawable is not used, save moves on to the activity AppConfig picks, and the back key does
 * nothing.
 */
package com.meldavan.zoulujibuqi.activity;

import android.content.Intent;
import android.view.View;

import com.meldavan.zoulujibuqi.AppConfig;
import com.meldavan.zoulujibuqi.R;

public abstract  class BaseSettingActivity  extends BaseActivity {
    boolean isFirstSetting;

    @Override
    protected void initPara() {
        super.initPara();
        Intent intent = getIntent();
        if(intent!=null){
            // Read in initPara so the flag is known before BaseActivity.onCreate applies the arrow
            // setting.
            isFirstSetting = intent.getBooleanExtra("isFirstSetting",false);
        }

        setArrow(!isFirstSetting);
    }

    @Override
    public void initView() {
        if(isFirstSetting){
            // During first setup the save button is relabelled as a next-step button.
            setTextById(R.id.btn_save,"下一步");
        }

        setOnClickThisListener(R.id.btn_save);

    }

    @Override
    public void initData() {

    }

    @Override
    public int intiLayout() {
        // Returning 0 makes BaseActivity skip setContentView unless a subclass returns its own
        // layout.
        return 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_save:
                // A false result keeps the screen open.
                boolean isSaved  = saveData();

                if(isSaved){

                    if(isFirstSetting){
                        Intent intent = new Intent();
                        intent.putExtra("isFirstSetting",isFirstSetting);
                        // AppConfig.checkTargetActivty chooses the next screen, and the extra is
                        // passed on so that screen also runs in first-setup mode.
                        intent.setClass(getContext(), AppConfig.checkTargetActivty(getContext(),intent));
                        startActivity(intent);
                    }

                    finish();

                }

                break;
            case R.id.bt_back:
                // Back during first setup leaves the flow and opens MainActivity instead of
                // returning to the previous screen.
                if (isFirstSetting){
                    finish();
                    startActivity(new Intent(this,MainActivity.class));
                }else{
                    super.onClick(v);
                }
                break;

        }
    }

    @Override
    public void onBackPressed() {
        // The hardware back key is ignored during first setup; only the on-screen back button
        // leaves it.
        if(isFirstSetting){
            return;
        }
        super.onBackPressed();
    }

    /**
     * Subclasses store their inputs and return whether saving succeeded.
     */
    abstract boolean saveData();
}
