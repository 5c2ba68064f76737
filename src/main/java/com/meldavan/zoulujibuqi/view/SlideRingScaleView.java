/*
 * Draws a circular progress ring with an inner circle of 60 tick marks. setProgress takes a
 * percentage. onDraw turns it into a sweep angle starting at twelve o'clock and colours ticks
 * green up to the same angle, leaving the rest in the track colour.
 */
package com.meldavan.zoulujibuqi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.meldavan.zoulujibuqi.R;

/**
 * Ring of progress toward the target, with a scale of ticks inside it.
 */
public class SlideRingScaleView extends View {
    private static final int TICKS = 60;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * The percent is kept as given, unclamped: isProgressReached reads it directly, while drawing
     * clamps it.
     */
    private double progress;

    public SlideRingScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Percent of the target; NaN draws as 0, anything from 100 up as a full ring.
     */
    public void setProgress(double percent) {
        progress = percent;
        invalidate();
    }

    public boolean isProgressReached() {
        return progress >= 100;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        float stroke = 10 * density;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // The radius leaves one stroke width of margin inside the smaller half-dimension, so the
        // stroke is not clipped.
        float r = Math.min(cx, cy) - stroke;
        // Each percent is 3.6 degrees, so 25 gives a quarter ring; the progress > 0 test turns NaN
        // and negative values into zero sweep, since any comparison with NaN is false.
        float sweep = progress > 0 ? (float) Math.min(progress, 100) * 3.6f : 0;
        int primary = ContextCompat.getColor(getContext(), R.color.colorPrimary);
        int track = ContextCompat.getColor(getContext(), R.color.color_divider);
        int green = ContextCompat.getColor(getContext(), R.color.color_green);

        paint.setStrokeWidth(stroke);
        paint.setColor(track);
        canvas.drawCircle(cx, cy, r, paint);
        paint.setColor(primary);
        oval.set(cx - r, cy - r, cx + r, cy + r);
        // -90 starts the arc at the top, and it sweeps clockwise.
        canvas.drawArc(oval, -90, sweep, false, paint);

        // The scale: ticks from the top, clockwise, green up to the reached share.
        paint.setStrokeWidth(2 * density);
        // Ticks are 8 dp long, with their outer ends one stroke width plus 4 dp inside the ring
        // radius.
        float r1 = r - stroke - 4 * density, r0 = r1 - 8 * density;
        for (int i = 0; i < TICKS; i++) {
            // Ticks are 6 degrees apart, so sweep / 6 counts the reached ones; e.g. 50% gives 180
            // degrees and turns ticks 0 to 29 green.
            paint.setColor(i < sweep / 6 ? green : track);
            // Subtracting 90 degrees puts tick 0 at the top.
            double a = Math.toRadians(i * 6 - 90);
            float cos = (float) Math.cos(a), sin = (float) Math.sin(a);
            canvas.drawLine(cx + r0 * cos, cy + r0 * sin, cx + r1 * cos, cy + r1 * sin, paint);
        }
    }
}
