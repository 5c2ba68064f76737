/*
 * Draws a line chart with one value per label: a vertical guide for each value, text labels on
 * every other guide, green segments joining the scaled values, white dots on top, a larger green
 * disc behind the dot whose label matches the selected month, and a dashed baseline. setPara swaps
 * the values, labels and scale, and setCurrentMonth picks the highlighted label; both redraw, and
 * onDraw reads these shared fields on every pass. Labels are indexed with the values, so the
 * labels array must be at least as long as the values array.
 */
package com.meldavan.zoulujibuqi.view.calendar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

public class HistMonthView extends View
{

    /**
     * Sample values shown until setPara supplies real ones; with the default maximum of 10000, a
     * value of 5000 sits halfway up the plot.
     */
    private int[]   progress  =new int[]   {2000,5000,6000,8000,500,6000,2000,5000,6000,8000,500,6000};
    /**
     * Starts as the same array as progress, and this is the array onDraw actually plots.
     */
    private int[]   aniProgress=progress;
    private Bitmap  bitmap;
    private Paint   paint;
    private String[]ySteps;

    private final int TRUE=1;
    private int[] text;

    /**
     * Entry i labels value i; it is drawn above odd-indexed guides and compared with monthOnly to
     * choose the highlight.
     */
    private String[]xMonths ={"1月","2月","3月","4月","5月","6月","7月","8月","9月","10月","11月","12月",};
    /**
     * The value that maps to the top of the plot band; larger values are drawn above the band.
     */
    private double maxSepy      =10000D;
    private Paint  hLinePaint;
    private String currentMonth;
    /**
     * Label form of currentMonth, compared against xMonths to choose which point gets the
     * highlight disc.
     */
    private String monthOnly;

    public HistMonthView(Context context,
                         AttributeSet attrs)
    {
        super(context,
              attrs);
        init();
    }

    public HistMonthView(Context context)
    {
        super(context);
        init();
    }

    /**
     * Replaces the values, labels and top-of-scale value together and redraws; values needs at
     * least two entries because onDraw divides the width by length minus one.
     */
    public void setPara(int[] aniProgress,
                        String[] xMonths,
                        double maxSepy)
    {
        this.aniProgress=aniProgress;
        this.xMonths=xMonths;
        this.maxSepy=maxSepy;
        invalidate();
    }

    public String getCurrentMonth()
    {
        return currentMonth;
    }

    /**
     * Takes characters 5 to 7, which for the yyyy年MM月dd日 form are the month digits plus 月, and
     * drops a leading zero so it matches a label: 03月 becomes 3月 while 10月 is kept. The string
     * must have at least eight characters or substring throws.
     */
    public void setCurrentMonth(String currentMonth)
    {
        this.currentMonth=currentMonth;
        monthOnly=currentMonth.substring(5,
                                         8);
        if(monthOnly.startsWith("0"))
        {
            monthOnly=monthOnly.replace("0",
                                        "");
        }
        invalidate();
    }

    /**
     * Only the dashed-baseline paint gets its colour here; the shared paint is set up again on
     * every draw.
     */
    private void init()
    {
        ySteps=new String[] {"10k","5k","0"};
        hLinePaint=new Paint();
        hLinePaint.setColor(Color.parseColor("#99FFFFFF"));
        paint=new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        int lineWidth=dp2px(1);
        int viewWidth=getWidth();
        // The bottom 50dp stay empty, and the baseline sits at viewHeight.
        int bottomHeigth=dp2px(50);
        int viewHeight=getHeight()-bottomHeigth;

        int spaceTextLine=dp2px(5);
        int pointRadius=dp2px(3);
        int margin=dp2px(16);
        int spaceMainWidth=viewWidth-2*margin;
        // Integer gap between guides: at density 3 a 1080 px wide view has a 48 px margin and a
        // 984 px inner width, so twelve values give 984/11 = 89 px.
        int spaceWidth=spaceMainWidth/(aniProgress.length-1);


        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(sp2px(13));
        float textHeight=paint.getFontSpacing();
        // Plot height left after the label row, its gap and the baseline stroke; values are scaled
        // into this band above the baseline.
        float mainHeight=viewHeight-spaceTextLine-textHeight-lineWidth;
        float xStart=0;
        float yStart=0;
        //画线和竖线
        for(int i=0;i<aniProgress.length;i++)
        {
            float xstop=i*spaceWidth+margin;
            int progress=aniProgress[i];

            //画竖线
            paint.setStrokeWidth(5);
            // The stroke width of 5 is in raw pixels, not dp, and the green segments below use it
            // too.
            paint.setColor(Color.parseColor("#99FFFFFF"));
            // Only odd indices get a label, with its text baseline one font spacing from the top.
            if(i%2==1)
            {
                //画文本
                float textStartX=xstop-(int)(getTextWidth(paint,
                                                          xMonths[i])/2);
                canvas.drawText(xMonths[i],
                        /*string*/
                                textStartX,
                        /*开始坐标*/
                                textHeight,
                                paint);
            }

            // Unlabelled guides start half a text height lower.
            float yTop=textHeight+spaceTextLine+(i%2==0?textHeight/2:0);
            float yStop=viewHeight-lineWidth;
            canvas.drawLine(xstop,
                            yTop,
                            xstop,
                            yStop,
                            paint);
            //绘制线段
            int linePointY=(int)(viewHeight-mainHeight*(
                    progress/maxSepy));
            // A value lands at its share of mainHeight above the baseline, so 5000 of 10000 sits
            // mainHeight/2 up; from the second point on, a segment joins it to the previous point
            // held in xStart and yStart.
            if(i>0)
            {

                paint.setColor(Color.parseColor("#80C42A"));
                canvas.drawLine(xStart,
                                yStart,
                                xstop,
                                linePointY,
                                paint);
            }
            xStart=xstop;
            yStart=linePointY;
        }
        //画点
        for(int i=0;i<aniProgress.length;i++)
        {
            // Dots are drawn in a second pass so they sit on top of every segment.
            float linePointX=i*spaceWidth+margin;
            int linePointY=(int)(viewHeight-mainHeight*(
                    aniProgress[i]/maxSepy));
            // The green disc has twice the dot radius and is drawn first, so the white dot covers
            // its centre; no point is highlighted until setCurrentMonth is called.
            if(!TextUtils.isEmpty(monthOnly)&&monthOnly.equals(xMonths[i]))
            {
                paint.setColor(Color.parseColor("#80C42A"));
                canvas.drawCircle(linePointX,
                                  linePointY,
                                  pointRadius*2,
                                  paint);
            }
            paint.setColor(Color.WHITE);
            canvas.drawCircle(linePointX,
                              linePointY,
                              pointRadius,
                              paint);
        }
        //画虚线//
        hLinePaint.setStyle(Paint.Style.STROKE);
        // Dashes are one margin long with half-margin gaps, for example 48 px on and 24 px off at
        // density 3.
        hLinePaint.setPathEffect(new DashPathEffect(new float[] {margin,margin/2
        },
                                                                 0));
        hLinePaint.setAntiAlias(true);
        hLinePaint.setStrokeWidth(lineWidth);
        canvas.drawLine(margin/2,/*start x*/
                        viewHeight-lineWidth,
                        viewWidth-margin/2,
                        viewHeight,
                        hLinePaint);
    }

    /**
     * Adds 0.5 before truncating to round to the nearest pixel: 16dp at density 3 gives 48.
     */
    private int dp2px(int dp)
    {//dp 转 px
        final float scale=getContext().getResources().getDisplayMetrics().density;
        return (int)(dp*scale+0.5f);
    }

    /**
     * Rounds the same way, but uses the font-scaled density so text follows the user's font size.
     */
    private int sp2px(int sp)
    {
        final float scale=getContext().getResources().getDisplayMetrics().scaledDensity;
        return (int)(scale*sp+0.5f);
    }

    /**
     * 获取文本的宽度
     */
    public float getTextWidth(Paint paint,
                              String str)
    {
        return paint.measureText(str);
    }

    /**
     * 获取字体的高度
     */
    public float getTextHeight(Paint paint)
    {
        return paint.descent()+paint.ascent();
    }
}
