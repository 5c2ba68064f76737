/*
 * Builds a question list from two parallel string arrays. initData adds one clickable
 * CustormItemLayout row per title to ly_container and maps each title to the detail at the same
 * index. A click looks up the row's text in that map and shows the detail in a dialog.
 */
package com.meldavan.zoulujibuqi.activity;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.meldavan.zoulujibuqi.R;
import com.meldavan.zoulujibuqi.view.CustormItemLayout;

import java.util.HashMap;
import java.util.Map;

import lx.com.lxdialog.LxDialog;

public class QuestionsActivity extends BaseActivity {

    ViewGroup containerView;

    String[] questionTitles;
    String[] questionDetails;
    Map mapItems;

    private ListView listView;

    @Override
    protected void initPara() {
        super.initPara();
        setArrow(true);
        setBack(true);
        setTitle(true);
    }

    /**
     * The container is looked up on first use and reused after that.
     */
    private void addItem(View view) {
        if(containerView==null) {
            containerView = findViewById(R.id.ly_container);
        }
        containerView.addView(view);
    }


    private CustormItemLayout createItemView(String mapKey) {
        CustormItemLayout itemLayout = new CustormItemLayout(getContext());
        itemLayout.setText(mapKey);
        itemLayout.setOnClickListener(this);
        return itemLayout;
    }
    @Override
    public void initView() {


    }
    @Override
    public void initData() {
        mapItems = new HashMap();
        questionTitles = getResources().getStringArray(R.array.array_question_title);
        questionDetails = getResources().getStringArray(R.array.array_question_detail);
        // The detail array needs at least as many entries as the title array. If two titles are
        // equal, the map keeps the later detail and both rows show it.
        for(int i = 0; i < questionTitles.length; i++) {
            String mapKey = questionTitles[i];
            addItem(createItemView(mapKey));
            mapItems.put(mapKey, questionDetails[i]);
        }


    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only rows built here match; other clicks go only to the base handler.
        if(v instanceof CustormItemLayout) {
            String key =  ((CustormItemLayout)v).getText();
            if(!TextUtils.isEmpty(key)) {
                if(mapItems!=null && mapItems.containsKey(key)) {
                    new LxDialog.Builder(getContext()).setTitle(key)
                            .setMessage((String) mapItems.get(key))
                            .setPositiveButton("确定", null)
                            .show();
                }
            }
        }
    }
    @Override
    public int intiLayout() {
        return R.layout.activity_questions;
    }
}
