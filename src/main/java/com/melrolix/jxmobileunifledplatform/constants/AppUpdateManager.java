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
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 交给系统 DownloadManager 下载安装包到下载目录，ApkDownloadDialog 显示进度，完成后打开安装。
     */
    public void downloadApk(Activity activity, String url) {
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        String fileName = URLUtil.guessFileName(url, null, APK_MIME_TYPE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setMimeType(APK_MIME_TYPE);
        request.setTitle(fileName);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        new ApkDownloadDialog().startDownload(activity, manager, manager.enqueue(request));
    }
}
