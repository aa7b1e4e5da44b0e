/*
 * Draws a square ring centred in the view, with a light gray full circle underneath and a red arc
 * whose sweep is progress out of 220. setProgress stores the value in a volatile field from any
 * thread and schedules a redraw. onDraw then reads that value on the UI thread and recomputes the
 * ring bounds from the current size each time.
 */
package com.melrolix.jxmobileunifledplatform.plugin.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 录像按钮上的圆环进度：灰色底环，红色弧从顶部顺时针按进度增长。
 * 两个录像界面都以 50 ms 一步、共 220 步（mTotalProgress）计时，所以满圈是 220。
 */
public class RecordRoundProgressView extends View {

    private static final int MAX_PROGRESS = 220;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringRect = new RectF();
    private volatile int progress;

    public RecordRoundProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // Stroke is 6 dp converted to pixels, for example 18 px at density 3.
        paint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
    }

    /**
     * 录像界面在后台线程里调用，所以用 postInvalidate。
     */
    public void setProgress(int progress) {
        // Values above 220 are clamped, so the red arc never sweeps past a full circle.
        this.progress = Math.min(progress, MAX_PROGRESS);
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The ring is inset by half the stroke so the stroke stays inside the view. For example, a
        // 200x300 view with a 12 px stroke gives size 200 and a rect from (6, 56) to (194, 244).
        float half = paint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2 + half;
        float top = (getHeight() - size) / 2 + half;
        ringRect.set(left, top, left + size - 2 * half, top + size - 2 * half);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(ringRect, 0, 360, false, paint);
        paint.setColor(Color.RED);
        // -90 degrees is twelve o'clock. For example, progress 110 sweeps 360 * 110 / 220 = 180
        // degrees, which is half the ring.
        canvas.drawArc(ringRect, -90, 360f * progress / MAX_PROGRESS, false, paint);
    }
}
