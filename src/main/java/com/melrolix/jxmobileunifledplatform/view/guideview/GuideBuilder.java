/*
 * Collects the settings for one guide step and passes them to a new GuideOverlay in createOverlay.
 * Target, mask alpha, shape and corner radius are written into a Configuration object. Items, the
 * listener and the two touch flags are passed to the overlay constructor. Both the Configuration
 * and the item list are handed over as references, not copies.
 */
package com.melrolix.jxmobileunifledplatform.view.guideview;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导蒙层的构建器：设置要高亮的目标 View、蒙层透明度、高亮形状和引导图，createOverlay() 生成 GuideOverlay。
 * 每个 set 方法都返回构建器本身，便于链式调用。
 */
public class GuideBuilder {

    /**
     * 蒙层显示和关闭的回调；GuideManager 在 onDismissed 里接着显示下一步。
     */
    public interface GuideEventListener {
        void onShown();

        void onDismissed();
    }

    /**
     * The same Configuration and list instances reach the overlay, so setters or addItem called
     * after createOverlay still change that overlay.
     */
    private final Configuration configuration = new Configuration();
    private final List<GuideItem> items = new ArrayList<GuideItem>();
    private GuideEventListener guideEventListener;
    /**
     * Both flags default to false, and then the mask consumes every touch, inside the highlight or
     * not.
     */
    private boolean targetClickable;
    private boolean outsideTouchable;

    public GuideBuilder setTargetView(View targetView) {
        configuration.targetView = targetView;
        return this;
    }

    /**
     * 蒙层透明度，0 全透明到 255 不透明。
     */
    public GuideBuilder setAlpha(int alpha) {
        configuration.maskAlpha = alpha;
        return this;
    }

    /**
     * 0 圆角矩形（圆角见 setHighlightCorner），1 圆形。
     */
    public GuideBuilder setHighlightShape(int shape) {
        // Any value other than 1 gives a rounded rectangle; for example, 2 also gives a rectangle.
        configuration.roundedHighlight = shape == 1;
        return this;
    }

    public GuideBuilder setHighlightCorner(int corner) {
        configuration.cornerRadius = corner;
        return this;
    }

    /**
     * true 时点在高亮区域内的触摸交给下面的目标 View。
     */
    public GuideBuilder setTargetClickable(boolean targetClickable) {
        this.targetClickable = targetClickable;
        return this;
    }

    /**
     * true 时点在高亮区域外的触摸交给下面的界面。
     */
    public GuideBuilder setOutsideTouchable(boolean outsideTouchable) {
        this.outsideTouchable = outsideTouchable;
        return this;
    }

    public GuideBuilder setGuideEventListener(GuideEventListener guideEventListener) {
        this.guideEventListener = guideEventListener;
        return this;
    }

    public GuideBuilder addItem(GuideItem item) {
        items.add(item);
        return this;
    }

    /**
     * 没有目标 View 时抛出 GuideException。
     */
    public GuideOverlay createOverlay() {
        // Only the target view is checked; with no items added, the overlay shows just the mask
        // and its hole.
        if (configuration.targetView == null) {
            throw new GuideException("Illegal target view.");
        }
        // Alpha, shape and corner default to the field values in Configuration when their setters
        // are not called.
        return new GuideOverlay(configuration, items, guideEventListener, targetClickable, outsideTouchable);
    }
}
