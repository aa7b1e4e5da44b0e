/*
 * Picks one camera output size for a preview surface in a single pass over the offered sizes.
 * Sizes taller than maxHeight are skipped. The loop tracks both the smallest exact-aspect size
 * that covers the surface and the overall largest size, so it can fall back to the largest.
 */
package com.melrolix.jxmobileunifledplatform.plugin.video.camera2;

import android.util.Size;

/**
 * Camera2 预览尺寸的计算
 */
public class Camera2Util {

    /**
     * 在高度不超过 maxHeight 的尺寸中，取宽高比与预览界面相同、面积最小且不小于界面的尺寸；
     * 没有不小于界面的尺寸时取其中最大的
     */
    public static Size getMinPreSize(Size[] sizes, int surfaceWidth, int surfaceHeight, int maxHeight) {
        // 预览尺寸以横屏给出，竖屏界面的宽高互换后再比较
        int w = Math.max(surfaceWidth, surfaceHeight);
        int h = Math.min(surfaceWidth, surfaceHeight);
        Size best = null;
        Size largest = null;
        for (Size size : sizes) {
            if (size.getHeight() > maxHeight) {
                continue;
            }
            // Largest area among the sizes allowed by maxHeight; it is used only when no size
            // matches the aspect ratio and covers the surface.
            if (largest == null || size.getWidth() * size.getHeight() > largest.getWidth() * largest.getHeight()) {
                largest = size;
            }
            // The aspect ratio is compared by cross-multiplying, which avoids float rounding. For
            // a 1920x1080 surface, 1920x1080 passes, while 1440x1080 fails (1555200 != 2073600).
            if (size.getWidth() >= w && size.getHeight() >= h && size.getWidth() * h == size.getHeight() * w
                    && (best == null || size.getWidth() * size.getHeight() < best.getWidth() * best.getHeight())) {
                best = size;
            }
        }
        // When every size is taller than maxHeight, the first entry is returned; an empty array
        // throws ArrayIndexOutOfBoundsException.
        return best != null ? best : (largest != null ? largest : sizes[0]);
    }
}
