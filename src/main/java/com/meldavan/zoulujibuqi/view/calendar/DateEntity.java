package com.meldavan.zoulujibuqi.view.calendar;

/**
 * One calendar cell: its date as "yyyy年MM月dd日", empty for the blank cells before the 1st.
 */
public class DateEntity {
    public String date;

    public DateEntity(String date) {
        this.date = date;
    }
}
