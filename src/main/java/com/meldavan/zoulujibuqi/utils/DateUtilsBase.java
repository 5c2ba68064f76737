/*
 * Date helpers built on SimpleDateFormat with the China locale and on Calendar in the default time
 * zone. getCurrentDateSimple gives the day key that StepData is looked up by. The other methods
 * parse and reformat date text, shift dates by days or months, find the start of the week, and
 * render a walking duration in milliseconds as text.
 */
package com.meldavan.zoulujibuqi.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtilsBase {

    /**
     * 当天日期 yyyy年MM月dd日，StepData按此查找
     */
    public static String getCurrentDateSimple() {
        return getCurrentDate("yyyy年MM月dd日");
    }

    public static String getCurrentDate(String pattern) {
        return formatDate(new Date(), pattern);
    }

    public static String formatDate(Date date, String pattern) {
        // A new SimpleDateFormat is made on each call, so no formatter instance is shared between
        // threads.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /**
     * 日期文本换格式，如 2020年05月06日 -> 2020年05月；无法解析时原样返回
     */
    public static String formatDate(String fromPattern, String toPattern, String text) {
        Date date = getDate(text, fromPattern);
        // Unparseable text comes back unchanged, so callers always get a string.
        return date == null ? text : formatDate(date, toPattern);
    }

    /**
     * 只解析文本开头符合pattern的部分，无法解析时返回null
     */
    public static Date getDate(String text, String pattern) {
        try {
            // e.g. "2020年05月06日" parsed with "yyyy年MM月" stops after the month and yields 1 May
            // 2020.
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(text);
        } catch (ParseException e) {
            LogUtils.e("getDate " + text + ":" + e);
            return null;
        }
    }

    public static Date addDate(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.add carries into the month and year; e.g. 31 January plus one day is 1
        // February.
        calendar.add(Calendar.DATE, days);
        return calendar.getTime();
    }

    public static Date addMonth(Date date, int months) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Adding months clamps the day; e.g. 31 January plus one month gives the last day of
        // February.
        calendar.add(Calendar.MONTH, months);
        return calendar.getTime();
    }

    /**
     * 本周第一天（周一）的零点
     */
    public static Date getDateWeekFirst() {
        Calendar calendar = Calendar.getInstance();
        // The time is cleared to midnight first so the result is Monday at 00:00; e.g. Wednesday
        // (4) steps back (4 + 5) % 7 = 2 days, and Sunday (1) steps back 6.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Sunday (1) is the week's last day: 6 days after Monday (2)
        calendar.add(Calendar.DATE, -((calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        return calendar.getTime();
    }

    public static String timeToString(long millis) {
        return timeToString(millis, false);
    }

    /**
     * 行走时长（毫秒）转文本：clock为true时 HH:mm:ss，否则 X小时Y分钟 / Y分钟
     */
    public static String timeToString(long millis, boolean clock) {
        long seconds = millis / 1000;
        long hours = seconds / 3600;
        // Minutes wrap at 60 because whole hours are shown separately, while hours are not wrapped
        // at 24; e.g. 3725000 ms is 3725 s, giving "01:02:05" or "1小时2分钟".
        long minutes = seconds / 60 % 60;
        if (clock) {
            return String.format(Locale.CHINA, "%02d:%02d:%02d", hours, minutes, seconds % 60);
        }
        // The text form drops seconds, so anything under a minute reads "0分钟".
        return hours > 0 ? hours + "小时" + minutes + "分钟" : minutes + "分钟";
    }
}
