/*
 * Lists the stored daily step records, newest date first. initData queries all rows on a worker
 * thread and turns each record into a map of display strings. It then switches to the UI thread to
 * bind the list through a SimpleAdapter. The map keys and the row view IDs in initAdapter must
 * correspond in order.
 */
package com.meldavan.zoulujibuqi.activity;

import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.meldavan.zoulujibuqi.R;
import com.meldavan.zoulujibuqi.StepApp;
import com.meldavan.zoulujibuqi.data.StepData;
import com.meldavan.zoulujibuqi.data.StepDataDao;
import com.meldavan.zoulujibuqi.utils.DateUtilsBase;
import com.meldavan.zoulujibuqi.utils.StepUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HistoryListActivity extends BaseActivity {
    private ListView listView;
    /**
     * Filled only on the worker thread before the adapter exists, and never changed after it is
     * bound.
     */
    List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
    SimpleAdapter adapter;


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
        listView = findViewById(R.id.list_view);

    }
    @Override
    public void initData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The query returns every StepData row sorted by the Date property in descending
                // order, so the newest day is first.
                List<StepData> stepData = StepApp.getInstance().getDaoSession().getStepDataDao().queryBuilder().orderDesc(StepDataDao.Properties.Date).list();
                // With no rows, the list stays empty and an empty adapter is still bound.
                if (stepData != null && stepData.size() > 0) {
                    for (StepData day : stepData) {
                        HashMap<String, Object> item = new HashMap<String, Object>();
                        item.put("date", day.getDate() + " | " + DateUtilsBase.timeToString(day.getTimes()));
                        item.put("step", day.getStepCount() + "步");
                        item.put("hot", day.getHot() + "千卡");
                        item.put("distance", StepUtils.getDistanceKm(day.getDistance()) + "公里");
                        data.add(item);
                    }
                }
                // The adapter is created only after the loop ends, so the list is complete before
                // the ListView reads it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initAdapter();
                    }
                });

            }
        }).start();
    }

    public void initAdapter() {
        // Each key is matched by position to a view ID: date to tv_date, step to tv_step, hot to
        // tv_heat and distance to tv_length.
        adapter = new SimpleAdapter(this, data, R.layout.history_list_item,
                new String[]{"date","step","hot", "distance"}, new int[]{R.id.tv_date,R.id.tv_step, R.id.tv_heat, R.id.tv_length});
        listView.setAdapter(adapter);
    }
}
