/*
 * Stub picker whose value is always clamped to the displayed values' index range, and to 0 when
 * there are none. Dragging moves it by whole rows, and drawing shows up to five rows around it.
 */
package cn.carbswang.android.numberpickerview.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Replacement for the NumberPickerView library, which no reachable registry serves: a wheel that
 * shows the selected value between its neighbours and moves one value for every row height
 * dragged. The value is the index into the displayed values.
 */
public class NumberPickerView extends View {
    private String[] values = new String[0];
    private int value;
    private int selectedTextColor = Color.BLACK;
    private int dividerColor = Color.GRAY;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lastY;

    public NumberPickerView(Context context) {
        this(context, null);
    }

    public NumberPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
        setMinimumHeight((int) (paint.getFontSpacing() * 5));
    }

    public void setSelectedTextColor(int color) {
        selectedTextColor = color;
        invalidate();
    }

    public void setDividerColor(int color) {
        dividerColor = color;
        invalidate();
    }

    public void refreshByNewDisplayedValues(String[] displayedValues) {
        values = displayedValues;
        setValue(value);
    }

    public void setValue(int value) {
        this.value = Math.max(0, Math.min(value, values.length - 1));
        invalidate();
    }

    public int getValue() {
        return value;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float rowHeight = paint.getFontSpacing();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            int rows = (int) ((lastY - event.getY()) / rowHeight);
            if (rows != 0) {
                setValue(value + rows);
                lastY -= rows * rowHeight;
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float rowHeight = paint.getFontSpacing();
        float centerY = getHeight() / 2f;
        paint.setColor(dividerColor);
        canvas.drawLine(0, centerY - rowHeight / 2, getWidth(), centerY - rowHeight / 2, paint);
        canvas.drawLine(0, centerY + rowHeight / 2, getWidth(), centerY + rowHeight / 2, paint);
        for (int i = -2; i <= 2; i++) {
            int index = value + i;
            if (index < 0 || index >= values.length) {
                continue;
            }
            paint.setColor(i == 0 ? selectedTextColor : Color.GRAY);
            canvas.drawText(values[index], getWidth() / 2f, centerY + i * rowHeight - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }
}
