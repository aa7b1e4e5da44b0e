/*
 * ListView that sizes itself to show all its rows, so an enclosing scroll container does the
 * scrolling.
 */
package com.melrolix.jxmobileunifledplatform.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class MeasureListView extends ListView
{
    public MeasureListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The huge AT_MOST bound lets ListView add up every row's height instead of filling the
        // parent.
        super.onMeasure(widthMeasureSpec,MeasureSpec.makeMeasureSpec(536870911, MeasureSpec.AT_MOST));
    }
}
