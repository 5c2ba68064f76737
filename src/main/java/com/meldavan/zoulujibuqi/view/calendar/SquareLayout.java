package com.meldavan.zoulujibuqi.view.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SquareLayout extends LinearLayout {
  public SquareLayout(Context context,
                      AttributeSet attrs,
                      int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
  }

  public SquareLayout(Context context,
                      AttributeSet attrs)
  {
    super(context, attrs);
  }

  public SquareLayout(Context context)
  {
    super(context);
  }

  @Override protected void onMeasure(int widthMeasureSpec,
                                     int heightMeasureSpec)
  {
    // The width comes from the parent's width spec; both sides are then measured exactly at that
    // width, so the cell is square whatever height the parent passes.
    int width=getDefaultSize(0,widthMeasureSpec);
    int height=getDefaultSize(0,heightMeasureSpec);

    setMeasuredDimension(width,height);
    final int childWidthSize=getMeasuredWidth();
    widthMeasureSpec=heightMeasureSpec=MeasureSpec.makeMeasureSpec(childWidthSize,MeasureSpec.EXACTLY);
    // LinearLayout's measure runs last, measuring the children at that square size.
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }
}
