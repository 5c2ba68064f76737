/*
 * Offers a list of daily step targets and passes the picked value on. During first-run setup the
 * choice is saved to AppConfig and the activity chosen by AppConfig.checkTargetActivty is started.
 * Otherwise the value is only returned to the caller as a result under "count", with nothing
 * saved. The activity finishes after any pick.
 */
package com.meldavan.zoulujibuqi.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.meldavan.zoulujibuqi.AppConfig;
import com.meldavan.zoulujibuqi.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TargetStepCountActivity extends BaseSettingActivity {

    private ListView listView;
    List<HashMap<String, Object>> data = new ArrayList<>();


    @Override
    protected void initPara() {
        super.initPara();
        setBack(true);
        setTitle(true);
    }

    @Override
    public int intiLayout() {
        return R.layout.activity_list;
    }

    @Override
    public void initView() {
        super.initView();
        listView = findViewById(R.id.list_view);
    }

    @Override
    public void initData() {
        data.clear();
        // Eighty entries in steps of 500: i=0 gives "500步" and i=79 gives "40000步".
        for (int i = 0; i < 80; i++) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("title", (i+1) * 500 + "步");
            data.add(map);
        }
        // Each map's title value is bound to the row's R.id.title view.
        SimpleAdapter adapter = new SimpleAdapter(this, data, R.layout.target_step_item,
                new String[] {"title"}, new int[] {R.id.title});
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //目标步数
                int totalSteps = Integer.valueOf(data.get(position).get("title").toString().replace("步", "")
                        .trim());
                // totalSteps is parsed back from the row title, so "1500步" gives 1500. The
                // inherited isFirstSetting flag decides whether to save and advance or only report
                // the value.
                if (isFirstSetting) {
                    AppConfig.setMyTargetStep(totalSteps);
                    Intent intent = new Intent();
                    intent.putExtra("isFirstSetting", isFirstSetting);
                    Class<?> targetClass = AppConfig.checkTargetActivty(getContext(), intent);
                    intent.setClass(getContext(), targetClass);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("count", totalSteps);
                    setResult(RESULT_OK, intent);
                }
                finish();
            }
        });
    }

    @Override
    boolean saveData() {
        return false;
    }
}
