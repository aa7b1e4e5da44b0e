/*
 * Helpers that wrap a GuideItem's view in mask layout params, and that compute a target view's
 * rectangle in window coordinates shifted by given offsets.
 */
package com.melrolix.jxmobileunifledplatform.view.guideview;

import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

class GuideViewUtils {

    static View createView(LayoutInflater inflater, GuideItem item) {
        View view = item.createView(inflater);
        // The size is wrap-content; the item's margins go into the mask-specific item fields
        // rather than the standard margins.
        MaskView.LayoutParams lp = new MaskView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.itemRightMargin = item.getRightMargin();
        lp.itemBottomMargin = item.getBottomMargin();
        lp.itemLeftMargin = item.getLeftMargin();
        lp.itemTopMargin = item.getTopMargin();
        view.setLayoutParams(lp);
        return view;
    }

    /**
     * This uses the measured size, so the target must already have been measured. E.g. a target at
     * (100, 300) sized 200 x 80, with offsets 0 and 50, gives (100, 250, 300, 330).
     */
    static Rect getViewRect(View targetView, int mask_w, int mask_h) {
        int[] location = new int[2];
        targetView.getLocationInWindow(location);//获取在窗体中的坐标
        Rect targetRect = new Rect();
        targetRect.set(location[0], location[1], location[0] + targetView.getMeasuredWidth(), location[1] + targetView.getMeasuredHeight());
        targetRect.offset(-mask_w, -mask_h);//获取处理过的在窗体中的坐标
        return targetRect;
    }
}
