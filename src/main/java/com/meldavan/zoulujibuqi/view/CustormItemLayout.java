/*
 * A horizontal LinearLayout that builds its own two TextViews in code: a weighted title that fills
 * the free width, and a wrap-content value at the right. The title comes from the itemTitle XML
 * attribute or from setText. onDraw paints a bottom divider and a chevron directly on the canvas,
 * inside the right padding, so neither needs a child view.
 */
package com.meldavan.zoulujibuqi.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.meldavan.zoulujibuqi.R;

/**
 * Settings row: title on the left, value and an arrow on the right, a divider below. The whole
 * row takes the click.
 */
public class CustormItemLayout extends LinearLayout {
    private final TextView titleView;
    private final TextView valueView;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Screen density, read once in the constructor for dp conversion and stroke widths.
     */
    private final float density;

    public CustormItemLayout(Context context) {
        this(context, null);
    }

    public CustormItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The 32 dp right padding leaves room for the arrow drawn 16 dp from the right edge.
        setPadding(dp(16), 0, dp(32), 0);
        setMinimumHeight(dp(52));
        setClickable(true);
        // ViewGroups skip onDraw by default; without this the divider and arrow would not appear.
        setWillNotDraw(false);

        titleView = new TextView(context);
        titleView.setTextSize(15);
        titleView.setTextColor(0xFF333333);
        // Width 0 with weight 1 makes the title take all the space the value does not use.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        valueView = new TextView(context);
        valueView.setTextSize(14);
        valueView.setTextColor(0xFF999999);
        addView(valueView);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustormItemLayout);
        setText(a.getString(R.styleable.CustormItemLayout_itemTitle));
        // Recycling hands the TypedArray back, so it must not be read after this.
        a.recycle();
    }

    private int dp(int dp) {
        // Rounds to the nearest pixel; e.g. 5 dp at density 2.625 is 13.125, and adding 0.5 then
        // truncating gives 13.
        return (int) (dp * density + 0.5f);
    }

    public void setText(String text) {
        titleView.setText(text);
    }

    public String getText() {
        return titleView.getText().toString();
    }

    public void setValue(String value) {
        valueView.setText(value);
    }

    public String getValue() {
        return valueView.getText().toString();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth(), h = getHeight();
        paint.setColor(ContextCompat.getColor(getContext(), R.color.color_divider));
        paint.setStrokeWidth(density);
        // The divider starts 16 dp in, matching the left padding, and sits half a stroke above the
        // bottom so the whole line stays inside the view.
        canvas.drawLine(dp(16), h - density / 2, w, h - density / 2, paint);
        // ">" arrow in the right padding
        paint.setColor(0xFFBBBBBB);
        paint.setStrokeWidth(1.5f * density);
        // The arrow's tip is 16 dp from the right edge and vertically centred, and its two arms
        // reach 5 dp to the left and 5 dp up and down.
        float x = w - dp(16), y = h / 2f, s = dp(5);
        canvas.drawLine(x - s, y - s, x, y, paint);
        canvas.drawLine(x, y, x - s, y + s, paint);
    }
}
