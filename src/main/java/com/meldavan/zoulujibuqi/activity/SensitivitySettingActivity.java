/*
 * Edits step-detection sensitivity with a seek bar from 0 to 5, starting at the level stored in
 * AppConfig. Moving the bar only updates the label. The level is written to AppConfig when
 * saveData runs, which reports true.
 */
package com.meldavan.zoulujibuqi.activity;

import android.widget.SeekBar;
import android.widget.TextView;

import com.meldavan.zoulujibuqi.AppConfig;
import com.meldavan.zoulujibuqi.R;

public class SensitivitySettingActivity extends BaseSettingActivity{

    TextView tvShow;
    SeekBar seekBar;

    @Override
    protected void initPara() {
        super.initPara();
        setBack(true);
        setTitle(true);
    }


    @Override
    public void initView() {
        super.initView();
        tvShow = findViewById(R.id.tv_sensitivity_count);
        seekBar = findViewById(R.id.seek_bar);
        // A stored level outside 0 to 5 is clamped by the seek bar when it is set below.
        seekBar.setMax(5);
        seekBar.setProgress(AppConfig.getMyStepSencitivity());
        tvShow.setText("敏感度" + seekBar.getProgress());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Updates the text only; nothing is saved until saveData runs.
                tvShow.setText("敏感度" + progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @Override
    public int intiLayout() {
        return R.layout.activity_sensitivity_setting;
    }

    @Override
    boolean saveData() {
        AppConfig.setMyStepSencitivity(seekBar.getProgress());
        return true;
    }

    @Override
    public void initData() {

    }

}
