/*
 * Reports and clears Glide's image caches. The size is computed by walking the disk cache
 * directory recursively and formatting the byte total in 1024-based units. Clearing splits the
 * work by thread, because Glide wants memory clearing on the main thread and disk clearing off it.
 */
package com.melrolix.jxmobileunifledplatform.utils.glide;

import android.content.Context;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.melrolix.jxmobileunifledplatform.App;
import com.melrolix.jxmobileunifledplatform.utils.glide.config.GlideCatchConfig;

import java.io.File;
import java.util.Locale;

/**
 * Glide 图片缓存：大小显示与清除。缓存目录与 GlideConfiguration 一致（内部缓存目录下的 GLIDE_CACHE_DIR）。
 */
public class GlideCatchUtil {

    /**
     * Taken from the application instance when the object is built, so no caller context is
     * needed.
     */
    private Context context = App.getInstance();

    /**
     * 磁盘缓存大小，如 "0.0KB"、"1.5MB"
     */
    public String getCacheSize() {
        // Only the disk cache directory is measured; memory cache use is not included.
        return formatSize(getFolderSize(new File(context.getCacheDir(), GlideCatchConfig.GLIDE_CACHE_DIR)));
    }

    /**
     * 清除内存缓存（主线程）和磁盘缓存（须在子线程）
     */
    public void clearCacheDiskSelf() {
        final Glide glide = Glide.get(context);
        // From a background thread only the disk cache is cleared, because the memory cache must
        // be cleared on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            glide.clearMemory();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Started as a fire-and-forget thread, so the cache may not be empty yet when
                    // this method returns.
                    glide.clearDiskCache();
                }
            }).start();
        } else {
            glide.clearDiskCache();
        }
    }

    /**
     * Sums file lengths recursively. listFiles returns null for a missing or unreadable path,
     * which counts as 0.
     */
    private static long getFolderSize(File file) {
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                size += f.isDirectory() ? getFolderSize(f) : f.length();
            }
        }
        return size;
    }

    /**
     * One decimal place in 1024-based units. For example, 1536 bytes gives 1.5KB and 1572864 bytes
     * gives 1.5MB. Locale.US keeps the decimal point a dot.
     */
    private static String formatSize(long size) {
        double kb = size / 1024.0;
        if (kb < 1024) {
            return String.format(Locale.US, "%.1fKB", kb);
        }
        double mb = kb / 1024;
        if (mb < 1024) {
            return String.format(Locale.US, "%.1fMB", mb);
        }
        return String.format(Locale.US, "%.1fGB", mb / 1024);
    }
}
