/*
 * Shows one guide step over an activity. show builds a MaskView from the Configuration, computes
 * the target's rect and adds one child per GuideItem. It then attaches the mask to the window's
 * decor view and reports onShown. The overlay is its own touch listener. onTouch decides per event
 * whether the touch passes through, is swallowed, or on release removes the mask and reports
 * onDismissed.
 */
package com.melrolix.jxmobileunifledplatform.view.guideview;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 由 GuideBuilder.createOverlay() 生成：show 把 MaskView 盖在 activity 的整个窗口上，
 * 可取消时点一下蒙层就关闭并回调 onDismissed。
 */
public class GuideOverlay implements View.OnTouchListener {

    private final Configuration configuration;
    private final List<GuideItem> items;
    private final GuideBuilder.GuideEventListener listener;
    private final boolean targetClickable;
    private final boolean outsideTouchable;
    /**
     * Created in show and null before it, so onTouch and dismiss depend on show having run.
     */
    private MaskView maskView;

    GuideOverlay(Configuration configuration, List<GuideItem> items, GuideBuilder.GuideEventListener listener,
                 boolean targetClickable, boolean outsideTouchable) {
        this.configuration = configuration;
        this.items = items;
        this.listener = listener;
        this.targetClickable = targetClickable;
        this.outsideTouchable = outsideTouchable;
    }

    public void setCancelable(boolean cancelable) {
        // Writes into the Configuration shared with the builder. It is read on every ACTION_UP, so
        // changing it while the mask is shown takes effect immediately.
        configuration.dismissOnTouch = cancelable;
    }

    /**
     * 目标 View 必须已经完成布局（GuideManager 在 onGlobalLayout 之后调用）。
     */
    public void show(Activity activity) {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        maskView = new MaskView(activity);
        // maskColor 是颜色资源 id，透明度另由 maskAlpha 给出
        int color = activity.getResources().getColor(configuration.maskColor);
        // Alpha fills the top 8 bits and the resource's RGB the lower 24. For example, alpha 150
        // (0x96) with red 0xFFFF0000 gives 0x96FF0000.
        maskView.setMaskColor((configuration.maskAlpha << 24) | (color & 0x00FFFFFF));
        maskView.setHighlight(configuration.roundedHighlight, configuration.cornerRadius);
        int[] location = new int[2];
        // The decor view's window position is passed with the target. onTouch compares this rect
        // with touch coordinates local to the mask, which fills the decor view, so the rect must
        // use that space.
        decorView.getLocationInWindow(location);
        maskView.setTargetRect(GuideViewUtils.getViewRect(configuration.targetView, location[0], location[1]));
        LayoutInflater inflater = activity.getLayoutInflater();
        for (GuideItem item : items) {
            maskView.addView(GuideViewUtils.createView(inflater, item));
        }
        maskView.setOnTouchListener(this);
        // Added last, after the touch listener, so the mask lies above all activity content;
        // MATCH_PARENT makes it cover the whole window.
        decorView.addView(maskView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listener.onShown();
    }

    private void dismiss() {
        ((ViewGroup) maskView.getParent()).removeView(maskView);
        listener.onDismissed();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Event coordinates are local to the mask, the same space as the target rect.
        boolean inTarget = maskView.getTargetRect().contains((int) event.getX(), (int) event.getY());
        // 不拦截的触摸交给蒙层下面的界面
        if (inTarget ? targetClickable : outsideTouchable) {
            return false;
        }
        // Dismissal waits for ACTION_UP. Returning true on ACTION_DOWN claims the gesture, so the
        // UP event comes back to this listener.
        if (event.getAction() == MotionEvent.ACTION_UP && configuration.dismissOnTouch) {
            dismiss();
        }
        return true;
    }
}
