/*
 * Feeds a month grid of day cells. setData supplies the cells, setValidData the dates that have
 * data, and setSelectedPosition or setDateString the chosen cell, and each setter redraws the grid
 * through notifyDataSetChanged. getView reads each cell's "yyyy年MM月dd日" string, shows its day
 * number and styles it from the valid set and the selected position. dateString is only stored and
 * handed back, except that an empty value also clears the selection.
 */
package com.meldavan.zoulujibuqi.view.calendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.meldavan.zoulujibuqi.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Day cells of one month, white on green: days with data bright and bold, days without faded, the
 * chosen day green in a white circle.
 */
public class DateMonthAdapter extends BaseAdapter {
    private final Context context;
    /**
     * One oval drawable serves as the background of the selected cell. A single selectedPosition
     * can match at most one position, so one instance is enough.
     */
    private final GradientDrawable circle = new GradientDrawable();
    private List<DateEntity> data = new ArrayList<>();
    private Set<String> validDates = new HashSet<>();
    /**
     * -1 matches no adapter position, so no cell is drawn as selected.
     */
    private int selectedPosition = -1;
    private String dateString = "";

    public DateMonthAdapter(Context context) {
        this.context = context;
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(Color.WHITE);
    }

    public void setData(List<DateEntity> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void setValidData(List<String> dates) {
        // A null list becomes an empty set, so isValid never has to handle null. Copying into a
        // HashSet gives constant-time lookups in getView.
        validDates = dates == null ? new HashSet<String>() : new HashSet<>(dates);
        notifyDataSetChanged();
    }

    public boolean isValid(String date) {
        return validDates.contains(date);
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * "" clears the chosen day.
     */
    public void setDateString(String date) {
        dateString = date;
        if (TextUtils.isEmpty(date)) {
            // An empty date also drops the highlighted cell, so clearing the chosen day needs only
            // this one call.
            selectedPosition = -1;
        }
        notifyDataSetChanged();
    }

    public String getDateString() {
        return dateString;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are reused as they are, so every branch below sets the text, typeface,
        // colour and background again, and no style carries over from the cell that used the view
        // before.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.calendar_item_ly, parent, false);
        }
        TextView dayView = convertView.findViewById(R.id.tv_day);
        String date = data.get(position).date;
        boolean valid = isValid(date);
        // Characters 8 and 9 are the day digits after "yyyy年MM月". For example, "2025年01月05日" gives
        // "05", which parseInt turns into 5. The blank cells before the 1st hold "" and show
        // nothing.
        dayView.setText(TextUtils.isEmpty(date) ? "" : String.valueOf(Integer.parseInt(date.substring(8, 10))));
        dayView.setTypeface(null, valid ? Typeface.BOLD : Typeface.NORMAL);
        if (position == selectedPosition) {
            dayView.setTextColor(ContextCompat.getColor(context, R.color.color_green));
            dayView.setBackground(circle);
        } else {
            // 0x80FFFFFF is ARGB white at half alpha, the faded look for days without data. Blank
            // cells are never in the valid set, so they take this branch too.
            dayView.setTextColor(valid ? Color.WHITE : 0x80FFFFFF);
            dayView.setBackground(null);
        }
        return convertView;
    }
}
