/*
 * A bar chart with one value per weekday, horizontal grid lines labelled by yLabels on the left,
 * and day names under the bars. setPara supplies the values, labels and maximum. Bars are scaled
 * to max and capped at the top line. A tap that lifts inside the plot toggles the column under it
 * and calls ItemCheckListenr with the index and whether it is now selected. chartLeft is shared by
 * drawing and hit-testing, so both agree on where the columns start.
 */
package com.meldavan.zoulujibuqi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The week's bars, white on the green report panel. Tapping a bar's column selects it; tapping the
 * selected one again clears the selection.
 */
public class HistogramView extends View {
    private static final String[] DAYS = {"一", "二", "三", "四", "五", "六", "日"};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Seven zeros until setPara is called; the array length sets the column count.
     */
    private int[] values = new int[7];
    private String[] yLabels = {"10k", "5k", "0"};
    /**
     * This value is drawn at the top grid line and must be non-zero, because bar height divides by
     * it.
     */
    private int max = 10000;
    /**
     * -1 means no bar is selected.
     */
    private int selectIndex = -1;
    private ItemCheckListenr itemCheckListenr;

    public HistogramView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * yLabels run from the top line (max) down to the baseline.
     */
    public void setPara(int[] values, String[] yLabels, int max) {
        // The arrays are assigned, not copied, so later changes to them show on the next redraw.
        this.values = values;
        this.yLabels = yLabels;
        this.max = max;
        invalidate();
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    public void setItemCheckListenr(ItemCheckListenr itemCheckListenr) {
        this.itemCheckListenr = itemCheckListenr;
    }

    private float chartLeft() {
        // The left margin is the width of the top label plus an 8 dp gap.
        return paint.measureText(yLabels[0]) + 8 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float text = paint.getFontSpacing();
        float left = chartLeft();
        // A line and a half is kept below the chart for the day names, and half a line above it.
        float top = text / 2, bottom = getHeight() - text * 1.5f;
        float slot = (getWidth() - left) / values.length;
        paint.setTextAlign(Paint.Align.LEFT);
        for (int i = 0; i < yLabels.length; i++) {
            // Grid lines are spaced evenly from top to bottom; e.g. three labels land at the top,
            // the midpoint and the baseline.
            float y = top + (bottom - top) * i / (yLabels.length - 1);
            paint.setColor(Color.WHITE);
            // text / 3 moves the label's baseline down so the text sits roughly centred on its
            // line.
            canvas.drawText(yLabels[i], 0, y + text / 3, paint);
            paint.setColor(0x66FFFFFF);
            canvas.drawLine(left, y, getWidth(), y, paint);
        }
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < values.length; i++) {
            float cx = left + slot * (i + 0.5f);
            // e.g. with max 10000, a value of 5000 fills half the height and 15000 is capped at
            // full height.
            float h = (bottom - top) * Math.min(values[i], max) / max;
            paint.setColor(i == selectIndex ? Color.WHITE : 0x99FFFFFF);
            // Each bar is half a column wide and centred in its column.
            canvas.drawRect(cx - slot / 4, bottom - h, cx + slot / 4, bottom, paint);
            // i % 7 keeps the day index in range when more than seven values are given.
            canvas.drawText(DAYS[i % 7], cx, getHeight() - text / 3, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float left = chartLeft();
            // e.g. width 700 and left 50 give slots of 650 / 7 ≈ 92.9, so x = 300 maps to (250 /
            // 92.9) = 2, Wednesday.
            int index = (int) ((event.getX() - left) / ((getWidth() - left) / values.length));
            // Taps left of the chart are ignored; truncation toward zero would otherwise map them
            // to column 0.
            if (event.getX() >= left && index < values.length) {
                // Tapping the already selected column clears the selection to -1.
                selectIndex = index == selectIndex ? -1 : index;
                invalidate();
                performClick();
                if (itemCheckListenr != null) {
                    // check is false when this tap just deselected the column.
                    itemCheckListenr.onCheck(index, selectIndex == index);
                }
            }
        }
        // Returning true for every event keeps the gesture stream coming, so that ACTION_UP
        // arrives.
        return true;
    }

    public interface ItemCheckListenr {
        void onCheck(int selectIndex, boolean check);
    }
}
