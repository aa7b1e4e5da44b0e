/*
 * Turns images from base64 strings or URLs into Bitmaps and writes them as JPEG files the media
 * scanner is told about. Each network call starts its own plain thread, which uses the shared
 * downloadBitmap helper. loadImage hands the result to a listener on that thread. saveImageFromUrl
 * chains the download, saveBitmapToFile and a Toast posted back to the UI thread. Instances keep
 * no fields.
 */
package com.melrolix.jxmobileunifledplatform.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.text.TextUtils;
import android.widget.Toast;

import com.melrolix.library.jsinterface.base.YHXXJSPlugin;
import com.melrolix.library.jsinterface.utils.ImageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * 图片工具：解码 base64 图片、下载网络图片、保存到指定目录并通知相册扫描。
 */
public class ImageHelper {

    /**
     * The context argument is not stored.
     */
    public ImageHelper(Context context) {
    }

    /**
     * 图片下载完成的回调（在下载线程中调用）
     */
    public interface ImageSaveListener {
        /**
         * Called on the download thread, so an implementation has to post to the UI thread before
         * touching views.
         */
        void onSaveImage(Bitmap bitmap);
    }

    public Bitmap decodeBase64Image(String base64) {
        return ImageUtils.base64ToBitmap(base64);
    }

    /**
     * 子线程下载图片，成功后回调 listener
     */
    public void loadImage(final String url, final ImageSaveListener listener) {
        // Each call starts a new thread that nothing joins or cancels. When the download yields
        // null, the listener is never called, so the caller gets no signal.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = downloadBitmap(url);
                if (bitmap != null) {
                    listener.onSaveImage(bitmap);
                }
            }
        }).start();
    }

    /**
     * 把 bitmap 以 JPEG 存为 dir/name（name 为空时用当前时间），并让相册扫描到它；返回是否成功
     */
    public boolean saveBitmapToFile(Activity activity, Bitmap bitmap, File dir, String name) {
        if (TextUtils.isEmpty(name)) {
            // The name is the current time in milliseconds plus .jpg. An existing file with the
            // same name in dir is overwritten, because FileOutputStream truncates it.
            name = System.currentTimeMillis() + ".jpg";
        }
        File file = new File(dir, name);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Quality 100 is the highest JPEG setting; the quality value does not apply to
            // lossless formats, but JPEG uses it.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
            // Returning inside try still runs the finally block, so the stream is closed on
            // failure too.
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only after the stream is flushed and closed, so the scanner sees the complete
        // file.
        MediaScannerConnection.scanFile(activity, new String[]{file.getAbsolutePath()}, null, null);
        return true;
    }

    /**
     * 子线程下载 url 的图片存入 dirPath，完成后提示用户（plugin 为发起保存的插件）
     */
    public void saveImageFromUrl(YHXXJSPlugin plugin, final Activity activity, final String url, final String dirPath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = downloadBitmap(url);
                // Short-circuits: when the download returned null, saving is skipped and saved is
                // false. dirPath must already exist, because no directory is created here.
                final boolean saved = bitmap != null && saveBitmapToFile(activity, bitmap, new File(dirPath), null);
                // A Toast must be shown from the UI thread, so the result is posted back to it.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, saved ? "图片已保存至huiBuy/imgs/  文件夹" : "图片保存失败", Toast.LENGTH_LONG).show();
                    }
                });
            }
        }).start();
    }

    /**
     * Any exception, from a bad URL to a broken connection, yields null. decodeStream also returns
     * null for data it cannot decode, so callers only test for null.
     */
    private static Bitmap downloadBitmap(String url) {
        InputStream in = null;
        try {
            in = new URL(url).openStream();
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
