/*
 * Paints a translucent mask over its full size with a hole over targetRect, and places each child
 * guide image relative to that same rect. GuideOverlay sets the color, shape and rect before
 * attaching it to the window. onLayout reads the rect and each child's LayoutParams. onDraw reads
 * the rect, the shape and the paint. setTargetRect requests a new layout, so a rect change also
 * moves the children.
 */
package com.melrolix.jxmobileunifledplatform.view.guideview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

/**
 * 引导蒙层：整个窗口画半透明遮罩，目标区域（圆角矩形或圆形）留空；引导图作为子 View 摆在目标旁边。
 * GuideManager 通过 GuideItem 的四个 margin 传入的是摆放方式，不是边距：
 * left = 放在目标哪一侧（2 上方，其他下方），top = 水平对齐（16 右对齐，32 居中，其他左对齐），
 * right / bottom = 水平 / 竖直偏移（dp）。GuideManager 里底部标签的引导用 2，顶部菜单行用 4。
 */
class MaskView extends ViewGroup {

    private static final int ANCHOR_TOP = 2;
    private static final int FIT_END = 16;
    private static final int FIT_CENTER = 32;

    private final Rect targetRect = new Rect();
    private final Path maskPath = new Path();
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean circle;
    private int corner;

    MaskView(Context context) {
        super(context);
        // ViewGroups skip onDraw by default; this turns it on so the mask gets painted.
        setWillNotDraw(false);
    }

    void setMaskColor(int color) {
        maskPaint.setColor(color);
    }

    void setHighlight(boolean circle, int corner) {
        this.circle = circle;
        this.corner = corner;
    }

    void setTargetRect(Rect rect) {
        targetRect.set(rect);
        // The rect decides where the children go, so a new layout pass is requested.
        requestLayout();
    }

    Rect getTargetRect() {
        return targetRect;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        // Takes the full size offered, so under MATCH_PARENT it fills the window. Children are
        // measured with the same specs.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();
            // For example, with target (100, 400, 300, 460), an 80 px tall, 200 px wide child,
            // code 32 and code 2: left = 200 - 100 = 100 and top = 400 - 80 = 320. Offsets of 10
            // and -5 dp at density 2 then move the child to (120, 310).
            int left = targetRect.left;
            if (lp.itemTopMargin == FIT_END) {
                left = targetRect.right - width;
            } else if (lp.itemTopMargin == FIT_CENTER) {
                left = targetRect.centerX() - width / 2;
            }
            // Any other value, including the 4 used for top menu rows, puts the child right below
            // the target.
            int top = lp.itemLeftMargin == ANCHOR_TOP ? targetRect.top - height : targetRect.bottom;
            // Offsets are truncated after scaling; for example, 3 dp at density 1.5 gives 4 px,
            // not 4.5.
            left += (int) (lp.itemRightMargin * density);
            top += (int) (lp.itemBottomMargin * density);
            child.layout(left, top, left + width, top + height);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        maskPath.reset();
        // With EVEN_ODD, the outer rect covers the hole region once and the highlight covers it
        // twice, so the overlap is left unpainted and forms the hole.
        maskPath.setFillType(Path.FillType.EVEN_ODD);
        maskPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (circle) {
            // The radius is half of the larger side; for example, a 120x40 target gives radius 60,
            // which spans its full width.
            maskPath.addCircle(targetRect.exactCenterX(), targetRect.exactCenterY(),
                    Math.max(targetRect.width(), targetRect.height()) / 2f, Path.Direction.CW);
        } else {
            // corner is used directly as pixels; 0 gives square corners.
            maskPath.addRoundRect(new RectF(targetRect), corner, corner, Path.Direction.CW);
        }
        canvas.drawPath(maskPath, maskPaint);
    }

    /**
     * 子 View 的摆放参数，由 GuideViewUtils.createView 从 GuideItem 填入。
     */
    static class LayoutParams extends ViewGroup.LayoutParams {
        /**
         * All four default to 0, which means below the target, left-aligned and not offset.
         */
        int itemLeftMargin;
        int itemTopMargin;
        int itemRightMargin;
        int itemBottomMargin;

        LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
