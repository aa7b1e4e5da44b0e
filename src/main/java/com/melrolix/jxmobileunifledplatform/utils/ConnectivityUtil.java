/*
 * Answers network and version questions with static methods. Both network checks go through one
 * helper that fetches the active network from the application-wide context, so they need no
 * Context argument. The version lookup instead uses the context passed in.
 */
package com.melrolix.jxmobileunifledplatform.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.melrolix.jxmobileunifledplatform.App;

/**
 * 网络状态与版本号。
 */
public class ConnectivityUtil {

    /**
     * 当前是否有可用网络
     */
    public static boolean isNetworkAvailable() {
        NetworkInfo info = getActiveNetworkInfo();
        // isAvailable only says a network could be used; isNetConnected below also requires an
        // established connection.
        return info != null && info.isAvailable();
    }

    /**
     * 当前网络是否已连接
     */
    public static boolean isNetConnected() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private static NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager manager = (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager, or no active network, yields null, and both checks then
        // report false.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /**
     * 应用的 versionCode，取不到时为 0
     */
    public static int getVersionCode(Context context) {
        try {
            // Reads versionCode from this app's own package info; the flag 0 requests no extra
            // data.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
