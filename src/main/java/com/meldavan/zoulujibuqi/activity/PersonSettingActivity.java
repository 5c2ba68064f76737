/*
 * Shows the step profile from AppConfig (sex, height, weight, step length and sensitivity) as item
 * rows and opens an editor for each row. Height and weight use the inherited picker methods, while
 * the other rows open their own screens. initData runs again in each onResume, so values changed
 * in those screens appear on return.
 */
package com.meldavan.zoulujibuqi.activity;

import android.view.View;

import com.meldavan.zoulujibuqi.AppConfig;
import com.meldavan.zoulujibuqi.R;
import com.meldavan.zoulujibuqi.view.CustormItemLayout;

public class PersonSettingActivity extends BaseActivity {
    CustormItemLayout viewSex, viewHeight, viewWeight, viewSensitivity, viewStep;

    @Override
    protected void initPara() {
        super.initPara();
        setArrow(true);
        setBack(true);
        setTitle(true);
    }


    @Override
    public void initView() {
        viewSex = findViewById(R.id.item_sex);
        viewHeight = findViewById(R.id.item_height);
        viewWeight = findViewById(R.id.item_weight);
        viewSensitivity = findViewById(R.id.item_sensitivity);
        viewStep = findViewById(R.id.item_step);

        setOnClickThisListener(R.id.item_sex);
        setOnClickThisListener(R.id.item_height);
        setOnClickThisListener(R.id.item_weight);
        setOnClickThisListener(R.id.item_sensitivity);
        setOnClickThisListener(R.id.item_step);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reading here brings edits made in the sub-screens back into the rows.
        initData();
    }

    @Override
    public void initData() {
        viewSex.setValue(AppConfig.getMySex());
        // Height and step length get a "cm" suffix and weight gets "kg".
        viewHeight.setValue(AppConfig.getMyHeight() + "cm");
        viewWeight.setValue(AppConfig.getMyWeight() + "kg");
        viewStep.setValue(AppConfig.getMyStepLength() + "cm");
        viewSensitivity.setValue(getSensitivityString(AppConfig.getMyStepSencitivity()));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.item_step: {
                startActivity(StepLengthSettingActivity.class);
                break;
            }
            case R.id.item_height: {
                showPickHeight();
                break;
            }
            case R.id.item_weight: {
                showPickWeight();
                break;
            }
            case R.id.item_sensitivity: {
                startActivity(SensitivitySettingActivity.class);
                break;
            }
            case R.id.item_sex: {
                startActivity(SexSettingActivity.class);
                break;
            }

        }
    }

    /**
     * Maps the stored level to a word: below 2 is low, 2 and 3 are medium, 4 and above is high, so
     * 3 gives "中". The sensitivity screen limits the level to 0 to 5.
     */
    private String getSensitivityString(int value) {
        if (value < 2) {
            return "低";
        }
        if (value < 4) {
            return "中";
        }
        return "高";
    }

    @Override
    public int intiLayout() {
        return R.layout.activity_person_setting;
    }
}
