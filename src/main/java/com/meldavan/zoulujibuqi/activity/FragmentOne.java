/*
 * Shows step statistics in one of three modes, day, week or month, chosen by buttons and held in
 * currentType. initFragmentView binds the views and listeners, then calls updateTypeView, which
 * marks one button, shows or hides the chart views and fills the four report TextViews through
 * showReportTotalItems. Week mode sums seven daily records starting from
 * DateUtilsBase.getDateWeekFirst() into weekList and weekTotalData, and a bar selection on the
 * histogram picks one day or the total. Month mode gives the calendar every stored date, rebuilds
 * monthMap from the monthly records and recomputes the 12-month chart only when the shown month
 * changes. The last title text is kept in title so updateShowView can put it back.
 */
package com.meldavan.zoulujibuqi.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldavan.zoulujibuqi.AppConfig;
import com.meldavan.zoulujibuqi.R;
import com.meldavan.zoulujibuqi.StepApp;
import com.meldavan.zoulujibuqi.data.StepData;
import com.meldavan.zoulujibuqi.data.StepDataDao;
import com.meldavan.zoulujibuqi.net.AccountUtils;
import com.meldavan.zoulujibuqi.utils.DateUtilsBase;
import com.meldavan.zoulujibuqi.utils.LogUtils;
import com.meldavan.zoulujibuqi.utils.StepUtils;
import com.meldavan.zoulujibuqi.view.HistogramView;
import com.meldavan.zoulujibuqi.view.calendar.HistMonthView;
import com.meldavan.zoulujibuqi.view.calendar.MyCalendarView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 顶部日期，日/周/月选择，计步统计信息，柱状图等
 */
public class FragmentOne extends BaseFragment {

    /**
     * Keys under which newInstance stores its two strings and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";


    TextView stepView,hotView,distanceView,timeView;

    public static final int SHOW_TYPE_DAY=0;    // 今日数据显示
    public static final int SHOW_TYPE_WEEK=1;   // 周统计数据显示
    public static final int SHOW_TYPE_MONTH=2;  // 月统计数据显示
    /**
     * Picks the branch updateTypeView takes; only onClick changes it, so the first render is the
     * day view.
     */
    private int currentType=SHOW_TYPE_DAY;

    private MyCalendarView mCalendarView;   //月显示日历时的View
    private HistMonthView histMonthView;    //月显示柱状图时的View
    private String currentMonth;

    int showStepCount;

    private String mParam1;
    private String mParam2;

    public FragmentOne() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment FragmentOne.
     */
    public static FragmentOne newInstance(String param1, String param2) {
        FragmentOne fragment = new FragmentOne();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_one, container, false);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Its selected bar index is passed to setWeekDataOrDay, so its positions 0..6 must match
     * weekList.
     */
    HistogramView weekView;  //周统计时显示的数据柱状图

    @Override
    public void initFragmentView() {
        super.initFragmentView();

        weekView = getActivity().findViewById(R.id.hist_week_view);
        // A checked bar shows that single day; unchecking passes -1, which setWeekDataOrDay treats
        // as the whole week.
        weekView.setItemCheckListenr(new HistogramView.ItemCheckListenr(){
            @Override
            public void onCheck(int selectIndex, boolean check) {
                if (check) {
                    setWeekDataOrDay(selectIndex);
                } else {
                    setWeekDataOrDay(-1);
                }
            }
        });
        mCalendarView = getActivity().findViewById(R.id.my_calendar);
        // Any date change in the calendar reruns the full month refresh, title and report
        // included.
        mCalendarView.setOnItemClick(new MyCalendarView.OnItemSelectChanged() {
            @Override
            public void dateChanged(String date) {
                updateShowMonthData();
            }
        });

        histMonthView =getActivity().findViewById(R.id.hist_month_view);

        // All three mode buttons go to this fragment's onClick.
        setOnClickThisListener(R.id.type_day);
        setOnClickThisListener(R.id.type_week);
        setOnClickThisListener(R.id.type_month);

        stepView = getActivity().findViewById(R.id.tv_report_step);
        hotView = getActivity().findViewById(R.id.tv_report_hot);
        distanceView = getActivity().findViewById(R.id.tv_report_distance);
        timeView = getActivity().findViewById(R.id.tv_report_time);

        initCalendarView();

        updateTypeView();
    }

    public void initCalendarView() {

    }

    public void updateReportItems() {
        stepView.setText(showStepCount+"步");
    }

    @Override
    public void onClick(View v) {
        // 判断是否登陆状态
        if(!AccountUtils.checkLoginInfo(getContext(),true))return;

        super.onClick(v);
        switch (v.getId()) {
            case R.id.type_day:
                currentType=SHOW_TYPE_DAY;
                updateTypeView();
                break;
            case R.id.type_month:
                currentType=SHOW_TYPE_MONTH;
                updateTypeView();
                break;
            case R.id.type_week:
                currentType=SHOW_TYPE_WEEK;
                updateTypeView();
                break;
        }
    }
    /**
     * Clears the activated state of all three buttons before setting one, so only the current mode
     * looks selected.
     */
    public void updateTypeView() {
        getActivity().findViewById(R.id.type_day).setActivated(false);
        getActivity().findViewById(R.id.type_week).setActivated(false);
        getActivity().findViewById(R.id.type_month).setActivated(false);
        switch (currentType) {
            case SHOW_TYPE_DAY:
                getActivity().findViewById(R.id.type_day).setActivated(true);
                hideView(weekView);
                hideView(mCalendarView);
                hideView(histMonthView);

                showDayData();
                break;
            case SHOW_TYPE_WEEK:
                getActivity().findViewById(R.id.type_week).setActivated(true);

                showView(weekView);
                hideView(mCalendarView);
                hideView(histMonthView);

                updateShowWeekData();
                break;
            case SHOW_TYPE_MONTH:
                getActivity().findViewById(R.id.type_month).setActivated(true);
                // The calendar and month chart are not hidden here because updateMonthBaseData
                // makes both visible.
                hideView(weekView);
                updateMonthBaseData();
                break;
        }
    }

    /**
     * 日统计显示为当前日步数数据
     */
    public void showDayData() {
        // Today's record from AppConfig, titled with the current date.
        StepData stepData = AppConfig.getCurStepData();
        showReportTotalItems(stepData.getStepCount(),stepData.getHot(),stepData.getTimes(),stepData.getDistance(),DateUtilsBase.getCurrentDate("yyyy年MM月dd日"));
    }

    /**
     * Sets the title first, then the four values with unit suffixes: steps "步", calories "千卡", and
     * distance in "公里" via StepUtils.getDistanceKm; times is formatted by
     * DateUtilsBase.timeToString.
     */
    public void showReportTotalItems(long step, double calor, long times, double distance, String date) {
        updateTitleDate(date);
        stepView.setText(step+"步");
        hotView.setText(StepUtils.getDoulbNumberFomate(calor) +"千卡");
        timeView.setText(DateUtilsBase.timeToString(times));
        distanceView.setText(StepUtils.getDistanceKm(distance)+"公里");
    }

    /**
     * Keyed by each monthly record's getDate() string; maxMonth is the upper bound
     * calcMonthListData uses for the 12-month chart.
     */
    Map<String, StepData> monthMap;
    String maxMonth;
    /**
     * 将本地步数按月统计汇总到HashMap中
     */
    public void generateMonthDataMap() {
        List<StepData> listAll = AppConfig.getAllStepDataMonthList();
        if(listAll!=null && listAll.size()>0) {
            // The first record's date becomes maxMonth; with an empty list the previous value is
            // kept.
            maxMonth=listAll.get(0).getDate();
        }
        if (TextUtils.isEmpty(maxMonth)) {
            // The fallback is the current month, since the first 8 characters of a "yyyy年MM月dd日"
            // string are the "yyyy年MM月" part.
            maxMonth=DateUtilsBase.formatDate(new Date(),"yyyy年MM月dd日").substring(0,8);
        }

        // The map is reused and cleared so months no longer in storage do not stay in it.
        if(monthMap==null) {
            monthMap = new HashMap<>();
        }else {
            monthMap.clear();
        }

        for (StepData sd:listAll) {
            monthMap.put(sd.getDate(),sd);
        }

    }

    /**
     * Never returns null: a month without a record gets a new empty StepData, so callers can read
     * its fields directly.
     */
    public StepData getStepDataByMonth(String strMonth) {
        StepData monthData = null;
        if(monthMap!=null) {
            monthData=monthMap.get(strMonth);
        }
        if (monthData==null) {
            monthData=new StepData();
        }
        return monthData;
    }

    public StepData getStepDataByMonth(Date date) {
        // The Date is turned into the same "yyyy年MM月" key that monthMap uses.
        return getStepDataByMonth(DateUtilsBase.formatDate(date,"yyyy年MM月"));
    }

    /**
     * With a day selected in the calendar, that day's record and date are shown; otherwise the
     * month record for the first 8 characters of getMonthDay() is shown, with a month-level title.
     */
    public void updateShowMonthData() {
        long startTime= System.currentTimeMillis();
        generateMonthDataMap();
        String day=mCalendarView.currentDate();
        String titleDate;
        StepData stepData ;
        if (!TextUtils.isEmpty(day)) {
            titleDate=day;
            stepData=AppConfig.getCurDataByDate(titleDate);
        }else {
            day=mCalendarView.getMonthDay();
            stepData=getStepDataByMonth(mCalendarView.getMonthDay().substring(0,8));
            titleDate=DateUtilsBase.formatDate("yyyy年MM月dd日","yyyy年MM月",day);
        }
        // The 12-month chart is rebuilt only when the month part differs from the chart's stored
        // month, so clicking days within one month reuses it.
        if (!day.substring(0,8).equals(histMonthView.getCurrentMonth())) {
            calcMonthListData(day);
        }

        // Timing logs in milliseconds since the method started.
        LogUtils.d("updateShowMonthData 3: "+(System.currentTimeMillis()-startTime));
        updateTitleDate(titleDate);

        // title was just set from titleDate by updateTitleDate, so this passes the same text again.
        showReportTotalItems(stepData.getStepCount(),stepData.getHot(),stepData.getTimes(),stepData.getDistance(),title);
        LogUtils.d("updateShowMonthData 4: "+(System.currentTimeMillis()-startTime));
    }

    /**
     * 月统计：把有步数记录的日期交给日历，再刷新月数据
     */
    public void updateMonthBaseData() {
        mCalendarView.setVisibility(View.VISIBLE);
        histMonthView.setVisibility(View.VISIBLE);

        List<String> days=new ArrayList<>();
        long startTime=System.currentTimeMillis();
        // Reads every StepData row through the greenDAO session, sorted by date ascending; each
        // row's date marks a day with data in the calendar.
        StepDataDao stepDataDao= StepApp.getInstance().getDaoSession().getStepDataDao();
        List<StepData> listAll = stepDataDao.queryBuilder().orderAsc(StepDataDao.Properties.Date).build().list();

        for (StepData sd:listAll) {
            days.add(sd.getDate());
        }
        LogUtils.d("updateShowMonthData 0000: "+(System.currentTimeMillis()-startTime));
        // The valid days must be set before updateShowMonthData reads the calendar's current date.
        mCalendarView.setValidData(days);
        updateShowMonthData();
    }

    /**
     * 计算月统计数据的图表展示数据，最近一年的每月总步数
     */
    public void calcMonthListData(String day) {
        long startTime= System.currentTimeMillis();
        Date minDay=DateUtilsBase.getDate(day,"yyyy年MM月dd日");
        Date maxDay=DateUtilsBase.addMonth(minDay,11);
        Date latestMonth=DateUtilsBase.getDate(maxMonth,"yyyy年MM月");
        if (latestMonth.getTime() <=maxDay.getTime()) {
            maxDay=latestMonth;
        }

        int counts[] =new int[12];
        String monthLabels[] = new String[12];
        for (int i=11;i>=0;i--) {
            String month = DateUtilsBase.formatDate(maxDay, "yyyy年MM月");
            // Characters 5..7 are "MM月", and the leading zero is dropped, so "05月" becomes "5月".
            monthLabels[i] = month.substring(5, 8).replaceFirst("^0", "");
            counts[i]= (int) (getStepDataByMonth(month.substring(0, 8)).getStepCount());
            maxDay=DateUtilsBase.addMonth(maxDay,-1);
        }

        // Saves the month the chart was built for, for the comparison in updateShowMonthData.
        histMonthView.setCurrentMonth(day.substring(0, 8));
        histMonthView.setPara(counts,monthLabels,500000);
    }

    /**
     * Parses day as a month, then adds i = 0, 1, 2 … days and sums each day's record until the
     * month number changes. A 30-day month returns at i = 30. Days with no record are skipped.
     */
    public StepData calcMonthData(String day) {
        Date date=DateUtilsBase.getDate(day,"yyyy年MM月");
        StepData total=new StepData();
        int curMonth=date.getMonth();
        int i=0;
        while (true){
            Date nextDay=DateUtilsBase.addDate(date,i++);
            int nextMonth=nextDay.getMonth();
            if(curMonth != nextMonth) {
                return total;
            }else {
                StepData data = AppConfig.getCurDataByDate(nextDay);
                if(data==null)continue;
                total.setDistance(total.getDistance()+data.getDistance());
                total.setStepCount(total.getStepCount()+data.getStepCount());
                total.setHot(total.getHot()+data.getHot());
                total.setTimes(total.getTimes()+data.getTimes());
            }
        }
    }

    /**
     * Seven daily records in histogram order; setWeekDataOrDay reads them by bar index.
     */
    List<StepData> weekList;
    public void updateShowWeekData() {
        if (weekList==null) {
            weekList=new ArrayList<>();
        }else {
            weekList.clear();
        }
        // A new total on every call, so sums from earlier refreshes are not carried over.
        weekTotalData=new StepData();
        firstDay=DateUtilsBase.getDateWeekFirst();
        LogUtils.d("firstDay:"+firstDay);
        int[] dayCounts=new int[7];
        int max =0;
        for (int i=0;i<7;i++) {
            StepData data= AppConfig.getCurDataByDate( DateUtilsBase.addDate(firstDay,i));
            dayCounts[i]= (int) data.getStepCount();
            weekTotalData.setDistance(weekTotalData.getDistance()+data.getDistance());
            weekTotalData.setStepCount(weekTotalData.getStepCount()+data.getStepCount());
            weekTotalData.setHot(weekTotalData.getHot()+data.getHot());
            weekTotalData.setTimes(weekTotalData.getTimes()+data.getTimes());
            weekList.add(data);

            if(max<dayCounts[i])max=dayCounts[i];
        }
        // Rounds the highest day up to the next multiple of 10000 above it. 23456 becomes 30000,
        // exactly 20000 becomes 30000, and an all-zero week gives 10000. The axis labels then read
        // "30k", "15k", "0".
        max=(max/10000+1)*10000;
        weekView.setPara(dayCounts, new String[]{max/1000+"k",max/2000+"k","0"},max);
        weekView.invalidate();

        // Keeps the current bar selection after new data, so the report matches the chart.
        setWeekDataOrDay(weekView.getSelectIndex());
    }

    Date firstDay;
    StepData weekTotalData;
    /**
     * Needs updateShowWeekData to have run first, because that sets firstDay, weekList and
     * weekTotalData. A negative index shows the week total with a "MM月dd日~MM月dd日" range from
     * firstDay to firstDay+6. Index 0..6 shows that day's record.
     */
    public void setWeekDataOrDay(int dayIndex) {
        StepData data;
        String date;
        if (dayIndex<0) {
            date=DateUtilsBase.formatDate(firstDay, "MM月dd日") + "~" + DateUtilsBase.formatDate(DateUtilsBase.addDate(firstDay, 6), "MM月dd日");
            data=weekTotalData;
        }else {
            date=DateUtilsBase.formatDate(DateUtilsBase.addDate(firstDay, dayIndex), "yyyy年MM月dd日");
            data=weekList.get(dayIndex);
        }
        showReportTotalItems(data.getStepCount(),data.getHot(),data.getTimes(),data.getDistance(),date);
    }

    /**
     * The last title is stored even while no view can be found. subTextView is looked up only when
     * the fragment has an activity, and once found it is reused.
     */
    private String title;
    private TextView subTextView;
    public void updateTitleDate(String title) {
        this.title=title;
        if (subTextView==null && getActivity()!=null) {
            subTextView= getActivity().findViewById(R.id.title_sub);
        }
        if (subTextView!=null) {
            subTextView.setText(title);
        }
    }

    /**
     * On a base-class refresh, writes this fragment's last title back into the activity's
     * title_sub view.
     */
    @Override
    public void updateShowView() {
        super.updateShowView();
        updateTitleDate(title);
    }
}
