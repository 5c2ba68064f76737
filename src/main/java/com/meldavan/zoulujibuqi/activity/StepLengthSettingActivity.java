/*
 * Edits the user's step length in centimetres. The plus and minus buttons change an in-memory
 * value by one and redraw it as text such as "70cm". saveData parses that text back and stores the
 * number in AppConfig.
 */
package com.meldavan.zoulujibuqi.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.meldavan.zoulujibuqi.AppConfig;
import com.meldavan.zoulujibuqi.R;

public class StepLengthSettingActivity extends BaseSettingActivity {

    private int currentStepLeanth;

    @Override
    protected void initPara() {
        super.initPara();
        setBack(true);
        setTitle(true);
    }

    @Override
    boolean saveData() {
        // The value saved is whatever the view shows, not the field: "71cm" becomes 71 once the
        // unit is stripped, and the remaining text must be digits for Integer.valueOf to parse.
        String step = ((TextView) findViewById(R.id.input_step_length)).getText().toString();
        if (!TextUtils.isEmpty(step)) {
            AppConfig.setMyStepLength(Integer.valueOf(step.replace("cm", "")));
            return true;
        } else {
            Toast.makeText(getContext(), "请输入步长!", Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    @Override
    public void initView() {
        super.initView();
        // Starts from the stored length, or AppConfig's default when none is stored, so the view
        // never opens blank.
        currentStepLeanth = AppConfig.getMyStepLengthWithDefault();
        updateValueView();
        setOnClickThisListener(R.id.action_plus);
        setOnClickThisListener(R.id.action_miles);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.action_plus:
                // No bounds are applied, so repeated taps can move the value to zero or below.
                currentStepLeanth ++;
                updateValueView();
                break;

            case R.id.action_miles:
                currentStepLeanth--;
                updateValueView();
                break;

        }
    }

    private void updateValueView() {
        setTextById(R.id.input_step_length, currentStepLeanth + "cm");
    }


    @Override
    public int intiLayout() {
        return R.layout.activity_step_setting;
    }


}
