/*
 * Shows one month of days in a grid; a swipe moves between months and a tap picks a day. The shown
 * month comes from the date string in yyyy年MM月dd日 form, which DataUtils.getMonth turns into the
 * adapter's entries, and doResult steps that date one month back or forward, within the first and
 * last entries passed to setValidData. An accepted tap and every month change both go through
 * updateSelectDate, which stores the choice in the adapter and reports it to the registered
 * OnItemSelectChanged. setValidData has to run before any swipe, because doResult reads the bounds
 * it sets.
 */
package com.meldavan.zoulujibuqi.view.calendar;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldavan.zoulujibuqi.R;
import com.meldavan.zoulujibuqi.utils.DateUtilsBase;

import java.util.Date;
import java.util.List;

public class MyCalendarView extends LinearLayout implements View.OnClickListener
{
    private View conentView;
    private String minMonthDay;
    private String maxMonthDay;
    private GridView gridView;
    public OnItemSelectChanged    onItemClick;
    private DateMonthAdapter      adapter;
    public static final String DATE_FORMAT="yyyy年MM月dd日";
    /**
     * Allowed dates; the first entry becomes the lower month bound and the last entry the upper
     * one.
     */
    private             List<String> validList;
    /**
     * Chooses which month is shown; taps, month changes and setDate write it.
     */
    public              String       date;
    private GestureDetector gestureDetector;
    private TextView        nextMonthTv;
    private TextView        frontMonthTv;
    private TextView        ok;


    public MyCalendarView(Context context)
    {
        this(context,
             null);
    }

    public MyCalendarView(Context context,
                          AttributeSet attrs)
    {
        super(context,
              attrs);

        initView();
        initData();
    }

    /**
     * Runs from the constructor before any setter, so date is still empty here and takes
     * DateUtilsBase.getCurrentDate in DATE_FORMAT.
     */
    public void initView()
    {
        conentView=LayoutInflater.from(getContext()).inflate(R.layout.calendar_view_ly,
                                                             null);
        gridView=conentView.findViewById(R.id.list);

        gestureDetector=new GestureDetector(getContext(),
                                            onGestureListener);
        if(TextUtils.isEmpty(this.date))
        {
            this.date=DateUtilsBase.getCurrentDate(DATE_FORMAT);
        }
        adapter=new DateMonthAdapter(getContext());
        adapter.setData(DataUtils.getMonth(this.date));
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view,
                                    int position,
                                    long id)
            {
                DateEntity item=(DateEntity)adapter.getItem(position);
                String selectedDate=item.date;
                // A tap is ignored unless a listener is registered, the cell holds a date and the
                // adapter accepts that date.
                if(onItemClick!=null&&!TextUtils.isEmpty(selectedDate)&&adapter.isValid(
                        selectedDate))
                {
                    adapter.setSelectedPosition(position);
                    date=selectedDate;
                    updateSelectDate(date);
                }
            }
        });
        gridView.setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View v,
                                   MotionEvent event)
            {
                // Every touch goes to the detector so flings can change the month; the detector's
                // result decides whether the grid still handles the event.
                return gestureDetector.onTouchEvent(event);
            }
        });
        addView(conentView);
    }

    /**
     * Returns the selection stored in the adapter, or an empty string when there is no adapter.
     */
    public String currentDate()
    {
        if(adapter!=null)
        {
            return adapter.getDateString();
        }
        else
        {
            return "";
        }
    }

    public void initData()
    {
        adapter.setData(DataUtils.getMonth(this.date));
    }

    /**
     * Only stores the date; call initData afterwards to load that month into the grid.
     */
    public void setDate(String date)
    {
        this.date=date;
    }
    @Override
    public void onClick(View v)
    {

    }

    /**
     * RIGHT steps back one month and LEFT steps forward one; each reloads the grid and clears the
     * selection, which reports an empty string to the listener.
     */
    public void doResult(int id)
    {
        switch(id)
        {
            case RIGHT:
            {

                Date curDate=DateUtilsBase.getDate(date,
                                                   "yyyy年MM月");
                Date lastDate=DateUtilsBase.getDate(minMonthDay,
                                                    "yyyy年MM月");
                // Tests the month now shown, so going back stops once the shown month reaches the
                // lower bound's month.
                if(curDate.getTime()<=lastDate.getTime())
                {
                    return;
                }
                this.date=DataUtils.getSomeMonthDay(date,
                                                    -1);
                adapter.setData(DataUtils.getMonth(this.date));
                updateSelectDate("");
            }
            break;
            case LEFT:
            {
                // The target month is worked out first and rejected if it lies after the upper
                // bound, so the upper bound's own month can still be reached.
                String next=DataUtils.getSomeMonthDay(date,
                                                      1);

                Date curDate=DateUtilsBase.getDate(next,
                                                   "yyyy年MM月");
                Date lastDate=DateUtilsBase.getDate(maxMonthDay,
                                                    "yyyy年MM月");
                if(curDate.getTime()>lastDate.getTime())
                {
                    return;
                }
                this.date=next;
                adapter.setData(DataUtils.getMonth(this.date));
                updateSelectDate("");
            }
            break;
            default:
                break;
        }
    }

    public void setOnItemClick(OnItemSelectChanged onItemClick)
    {
        this.onItemClick=onItemClick;
    }

    /**
     * Swipe codes for doResult; as final ints with constant values they can be used as case
     * labels.
     */
    final int RIGHT=0;
    final int LEFT=1;
    private GestureDetector.OnGestureListener onGestureListener=new GestureDetector.SimpleOnGestureListener()
    {
        @Override
        public boolean onFling(MotionEvent e1,
                               MotionEvent e2,
                               float velocityX,
                               float velocityY)
        {
            // Only horizontal travel counts: more than 100 px to the right goes back a month and
            // more than 100 px to the left goes forward; the fling's speed is not used.
            float x=e2.getX()-e1.getX();

            if(x>100)
            {
                doResult(RIGHT);
            }
            else if(x<-100)
            {
                doResult(LEFT);
            }
            // Returning true marks every fling as handled, even a short one.
            return true;
        }
    };

    /**
     * The list must be ordered earliest first, since its two ends become the bounds. With a null
     * or empty list, only the lower bound is reset, from DataUtils.getCurrDate, and the upper
     * bound keeps its earlier value.
     */
    public void setValidData(List<String> data)
    {
        this.validList=data;
        if(data!=null&&data.size()>0)
        {
            minMonthDay=data.get(0);
            maxMonthDay=data.get(data.size()-1);
        }
        else
        {
            minMonthDay=DataUtils.getCurrDate("yyyy年MM月dd日");
        }
        adapter.setValidData(data);
    }

    /**
     * When there is no adapter, nothing is stored or reported; an empty string clears the
     * selection.
     */
    public void updateSelectDate(String date)
    {
        if(adapter!=null)
        {
            adapter.setDateString(date);
            if(onItemClick!=null)
            {
                onItemClick.dateChanged(date);
            }
        }
    }

    /**
     * Returns the shown month's date, or null while the grid has no entries.
     */
    public String getMonthDay()
    {
        if(adapter!=null&&adapter.getCount()>0)
        {
            return date;
        }
        return null;
    }

    private int currentPosition=-1;

    /**
     * Receives the picked date, or an empty string after a month change.
     */
    public interface OnItemSelectChanged
    {
        void dateChanged(String date);
    }
}
