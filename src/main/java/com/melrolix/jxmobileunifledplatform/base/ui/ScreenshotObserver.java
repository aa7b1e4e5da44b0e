/*
 * Reacts to media content changes by looking up the changed image's file path. When that path
 * looks like a screenshot, it sends message 0 with the path to the given handler, which
 * ScreenshotHandler treats as a request to show its thumbnail.
 */
package com.melrolix.jxmobileunifledplatform.base.ui;

import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;

import com.melrolix.jxmobileunifledplatform.App;
import com.melrolix.jxmobileunifledplatform.constants.ApiConfig;

public class ScreenshotObserver extends ContentObserver {

    private final String tag = "ScreenshotObserver";
    private Handler handler;

    /**
     * The handler both receives the onChange callbacks and is the target of the screenshot
     * messages.
     */
    public ScreenshotObserver(Handler handler) {
        super(handler);
        this.handler = handler;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        if (ApiConfig.debugEnabled) {
            Log.i(tag, "截屏图片路径：" + uri.toString());
        }

        // URIs outside external images are ignored and only reach the super call.
        if (uri.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString())) {
            Cursor cursor = null;
            try {
                // Only the first row of the newest-first result is read.
                cursor = App.getInstance().getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED}, null, null, "date_added DESC");
                if (cursor != null && cursor.moveToFirst()) {
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    // Matches the literal "截屏" or "screenshot" in any letter case; a null DATA
                    // value throws here and is swallowed by the catch.
                    if (path.contains("截屏") || path.toLowerCase().contains("screenshot")) {//根据截屏的特征做处理
                        Message msg = new Message();
                        msg.what = 0;
                        msg.obj = path;
                        handler.sendMessage(msg);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The cursor is closed whether the query succeeded, matched nothing or threw.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        super.onChange(selfChange, uri);
    }
}
