package com.meldavan.zoulujibuqi.view.calendar;

import com.meldavan.zoulujibuqi.utils.DateUtilsBase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Calendar date helpers on "yyyy年MM月dd日" strings.
 */
public class DataUtils {
    private static final String FORMAT = "yyyy年MM月dd日";

    /**
     * The cells of the date's month, led by blank cells so the 1st falls in its weekday column
     * (weeks start on Monday).
     */
    public static List<DateEntity> getMonth(String date) {
        Calendar c = Calendar.getInstance();
        c.setTime(DateUtilsBase.getDate(date, FORMAT));
        c.set(Calendar.DAY_OF_MONTH, 1);
        List<DateEntity> list = new ArrayList<>();
        for (int i = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7; i > 0; i--) {
            list.add(new DateEntity(""));
        }
        int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int d = 1; d <= days; d++) {
            c.set(Calendar.DAY_OF_MONTH, d);
            list.add(new DateEntity(DateUtilsBase.formatDate(c.getTime(), FORMAT)));
        }
        return list;
    }

    /**
     * The same day moved by months (clamped to the target month's last day).
     */
    public static String getSomeMonthDay(String date, int months) {
        return DateUtilsBase.formatDate(DateUtilsBase.addMonth(DateUtilsBase.getDate(date, FORMAT), months), FORMAT);
    }

    public static String getCurrDate(String pattern) {
        return DateUtilsBase.getCurrentDate(pattern);
    }
}
