/*
 * Lets the user pick one of two sex images and saves the choice through AppConfig. The activated
 * state of the two image views is the only record of the selection: initView seeds it from the
 * stored value, clicks change it, and saveData reads it back.
 */
package com.meldavan.zoulujibuqi.activity;

import android.view.View;
import android.widget.Toast;

import com.meldavan.zoulujibuqi.AppConfig;
import com.meldavan.zoulujibuqi.R;

public class SexSettingActivity extends BaseSettingActivity {

	String sex;

	@Override
	protected void initPara() {
		super.initPara();
		setBack(true);
		setTitle(true);
	}

	@Override
	public void initView() {
		super.initView();
		setOnClickThisListener(R.id.img_woman);
		setOnClickThisListener(R.id.img_man);

		// A stored value that matches neither string leaves both images inactive, so saveData
		// refuses until one is tapped.
		sex = AppConfig.getMySex();
		if ("男".equals(sex)) {
			setMaleView(true);
		} else if("女".equals(sex)) {
			setMaleView(false);
		} else {
			findViewById(R.id.img_man).setActivated(false);
			findViewById(R.id.img_woman).setActivated(false);
		}
	}

	/**
	 * Sets the two images to opposite states, so exactly one is selected after any call.
	 */
	public void setMaleView(boolean man) {
		findViewById(R.id.img_man).setActivated(man);
		findViewById(R.id.img_woman).setActivated(!man);
	}

	public boolean isMaleSelected() {
		return findViewById(R.id.img_man).isActivated();
	}

	@Override
	public int intiLayout() {
		return R.layout.activity_sex_setting;
	}



	@Override
	public void initData() {

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.img_man :
				setMaleView(true);
				break;
			case R.id.img_woman:
				setMaleView(false);
				break;

		}
	}

	@Override
	boolean saveData() {
		// With nothing activated a toast is shown and false is returned; otherwise the man image's
		// state alone decides which string is stored.
		if (!findViewById(R.id.img_man).isActivated() && !findViewById(R.id.img_woman).isActivated()) {
			Toast.makeText(getContext(), "请选择性别", Toast.LENGTH_SHORT).show();
			return false;
		} else {
			AppConfig.setMySex(isMaleSelected()? "男" : "女");
			return true;
		}
	}
}
