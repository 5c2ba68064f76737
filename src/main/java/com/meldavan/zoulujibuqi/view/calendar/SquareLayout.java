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
    // Each side comes from its own spec, so the result is square only when the parent passes equal
    // sizes.
    int width=getDefaultSize(0,widthMeasureSpec);
    int height=getDefaultSize(0,heightMeasureSpec);

    setMeasuredDimension(width,height);
    final int childWidthSize=getMeasuredWidth();
    float measuredHeight=getMeasuredHeight();
    // LinearLayout's measure runs last, measuring the children and replacing the dimension set
    // above.
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }
}
