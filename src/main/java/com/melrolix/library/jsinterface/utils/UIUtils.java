/*
 * Small static helpers for the UI. They convert dp to pixels, read the screen width and height
 * from display metrics, and look up the status bar height from a system dimension resource. They
 * also show a toast, with a fixed message when the text is missing. No method keeps state between
 * calls.
 */
package com.melrolix.library.jsinterface.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.growingio.android.sdk.a.a_2;

public class UIUtils {
    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(Activity activity, float dipValue) {
        final float scale = activity.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel, e.g. 10dp at
        // density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * 获得 屏幕的宽度
     */
    public static int getScreenWidth(Context context) {
        // getMetrics fills this empty DisplayMetrics in place, and widthPixels is read from it
        // afterwards.
        DisplayMetrics dm = new DisplayMetrics();
        ((android.view.WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * 获得 屏幕的高度
     */
    public static int getScreenHeight(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }
    /**
     * 获得 状态栏的高度
     */
    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // A resource id of 0 means the dimension was not found, so the height falls back to 0.
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    /**
     * toast的方法
     */
    public static void showToast(Context context, String text){
        // TextUtils.isEmpty is true for both null and "", so either one takes the fixed-message
        // branch.
        if (!TextUtils.isEmpty(text)){
            Toast toast = Toast.makeText(context, text, 10);
            if (!(toast instanceof Toast)) {
                toast.show();
            } else {
                a_2.a((Toast) toast);
            }
        }else {
            Toast toast = Toast.makeText(context, "数据加载失败，请稍后再试！", 10);
            if (!(toast instanceof Toast)) {
                toast.show();
            } else {
                a_2.a((Toast) toast);
            }
        }
    }
}
