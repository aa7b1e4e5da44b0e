package com.melrolix.library.jsinterface.utils.thumbnail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 按目标尺寸缩小解码本地图片，避免整张大图读入内存。
 */
public class ThumbnailLoader {

    public ThumbnailLoader(Context context) {
    }

    /**
     * 解码 path 处的图片，按 2 的幂缩小到宽不超过 maxWidth、高不超过 maxHeight
     */
    public Bitmap resizeBitmap(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (options.outWidth / sampleSize > maxWidth || options.outHeight / sampleSize > maxHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
