/*
 * Compares the installed version with a server version and downloads a new package through the
 * system DownloadManager. compareVersions is static and depends only on its arguments. downloadApk
 * enqueues the request and passes the returned download id to ApkDownloadDialog, which tracks the
 * download from there.
 */
package com.melrolix.jxmobileunifledplatform.constants;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.webkit.URLUtil;

import com.melrolix.jxmobileunifledplatform.view.ApkDownloadDialog;

/**
 * 版本与安装包下载。
 */
public class AppUpdateManager {

    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    /**
     * 本机安装的版本名（versionName），用于与服务端的新版本号比较。
     */
    public String getVersionCode(Context context) {
        try {
            // Returns versionName, not the numeric version code. On NameNotFoundException it
            // returns an empty string.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 按点分段逐段比较版本号（数字段按数值），前段相同时段多者为新：a 新于 b 为正，相同为 0，旧于 b 为负。
     */
    public static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.min(pa.length, pb.length); i++) {
            int c;
            try {
                // Both segments must parse as Long. If either one fails, the raw segments are
                // compared as strings, so "1.10" vs "1.9" is positive, but "1.10a" vs "1.9a" is
                // compared character by character and comes out negative.
                c = Long.valueOf(pa[i].trim()).compareTo(Long.valueOf(pb[i].trim()));
            } catch (NumberFormatException e) {
                c = pa[i].compareTo(pb[i]);
            }
            if (c != 0) {
                return c;
            }
        }
        // When the shared segments are equal, the longer version wins, so "1.2.0" vs "1.2" returns
        // 1.
        return pa.length - pb.length;
    }

    /**
     * 交给系统 DownloadManager 下载安装包到下载目录，ApkDownloadDialog 显示进度，完成后打开安装。
     */
    public void downloadApk(Activity activity, String url) {
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // The file name is guessed from the URL. It is used both as the notification title and as
        // the file name in the public Downloads directory.
        String fileName = URLUtil.guessFileName(url, null, APK_MIME_TYPE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setMimeType(APK_MIME_TYPE);
        request.setTitle(fileName);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        new ApkDownloadDialog().startDownload(activity, manager, manager.enqueue(request));
    }
}
