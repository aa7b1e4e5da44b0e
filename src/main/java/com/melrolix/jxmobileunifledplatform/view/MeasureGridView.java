/*
 * GridView that measures itself tall enough for all its items, so an enclosing scroll container
 * does the scrolling.
 */
package com.melrolix.jxmobileunifledplatform.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MeasureGridView extends GridView
{
    public MeasureGridView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    public MeasureGridView(Context context)
    {
        super(context);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // AT_MOST with a very large height makes GridView measure every row instead of taking the
        // parent's height; the width spec passes through unchanged.
        super.onMeasure(widthMeasureSpec,MeasureSpec.makeMeasureSpec(536870911, MeasureSpec.AT_MOST));
    }
}
