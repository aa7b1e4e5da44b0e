/*
 * Shows a progress dialog that cannot be cancelled while a DownloadManager download runs, and once
 * the download succeeds asks the system to open the downloaded APK. startDownload builds and shows
 * the dialog, then starts a Timer that polls the download every 100 ms on the timer's own thread
 * and posts results as messages to the handler. Message 0 carries a percentage under the "pro"
 * bundle key, and message 1 signals completion and fires the install intent. The activity and
 * download id are stored in fields because the handler reads them later, so startDownload must run
 * before any message arrives.
 */
package com.melrolix.jxmobileunifledplatform.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.growingio.android.sdk.a.a_2;
import com.melrolix.jxmobileunifledplatform.App;
import com.melrolix.jxmobileunifledplatform.R;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class ApkDownloadDialog {
    ProgressBar progressBar;
    TextView tv_name;
    Timer timer;
    TimerTask updateTask;
    Activity activity;
    private long downloadId;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs this object, so
     * the instance must be created on a thread with a Looper, normally the main thread, and the
     * progress and text updates then run there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                int pro = msg.getData().getInt("pro");
                progressBar.setProgress(pro);
            } else if (msg.what == 1) {
                tv_name.setText("下载完成，如未正确自动安装，请点击状态栏图标进行手动安装");
                try {
                    DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // 设置intent的Action属性
                    // 获取下载文件的Uri
                    Uri downloadFileUri = manager.getUriForDownloadedFile(downloadId);
                    // The APK MIME type lets the intent resolve to a package installer. On API 24
                    // and up the read grant lets the receiving app open the URI that
                    // DownloadManager returned.
                    intent.setDataAndType(downloadFileUri, "application/vnd.android.package-archive");
                    if (Build.VERSION.SDK_INT >= 24) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    if (!(activity instanceof Context)) {
                        activity.startActivity(intent);
                    } else {
                        a_2.a((Context) activity, intent);
                    }
                } catch (Exception e) {
                    // Failures while building or starting the intent are only printed, and the
                    // dialog keeps showing the completion text.
                    e.printStackTrace();
                }
            }
        }
    };

    public void startDownload(final Activity activity, final DownloadManager downloadManager, final long downloadId) {
        // This flag is set true here and reset to false only in the successful branch of the
        // polling task.
        App.isAppInitialized = true;
        this.activity = activity;
        this.downloadId = downloadId;
        final Dialog alertDialog = new Dialog(activity, R.style.CustomDialog);
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        final int windowWidth = metrics.widthPixels;
        WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
        // The width starts at 60% of the screen, e.g. 648 px on a 1080 px display; after show,
        // setLayout below resets it to 80%, which is 864 px.
        params.width = (int) (windowWidth * 0.6);
        // 高度设置为内容的高度
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        alertDialog.getWindow().setAttributes(params);
        View view = activity.getLayoutInflater().inflate(R.layout.progress_layout, null);
        progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        tv_name = (TextView) view.findViewById(R.id.name);
        tv_name.setText("下载更新中...");
        alertDialog.setContentView(view);
        // 设置按返回键不能取消
        alertDialog.setCancelable(false);
        // 设置点击其他地方不能取消对话框
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the first back press, with repeat count 0, is consumed; repeats and other
                // keys return false and go to normal handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        if (!(alertDialog instanceof Dialog)) {
            alertDialog.show();
        } else {
            a_2.a((Dialog) alertDialog);
        }
        alertDialog.getWindow().setLayout((int) (windowWidth * 0.8), WindowManager.LayoutParams.WRAP_CONTENT);
        // One query object is reused for every poll and is filtered again by the same id on each
        // tick.
        final DownloadManager.Query query = new DownloadManager.Query();
        timer = new Timer();
        updateTask = new TimerTask() {
            @Override
            public void run() {
                Cursor cursor = null;
                try {
                    cursor = downloadManager.query(query.setFilterById(downloadId));
                    if (cursor != null && cursor.moveToFirst()) {
                        int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        // On failure polling stops and no message is sent, so the dialog stays at
                        // its last percentage.
                        if (status == DownloadManager.STATUS_FAILED) {
                            timer.cancel();
                        }
                        // Success forces the bar to 100, stops polling and sends message 1.
                        // Execution then continues to the progress calculation below for this same
                        // tick.
                        if (status == DownloadManager.STATUS_SUCCESSFUL) {
                            progressBar.setProgress(100);
                            timer.cancel();
                            App.isAppInitialized = false;
                            Message message = Message.obtain();
                            Bundle bundle = new Bundle();
                            message.what = 1;
                            message.setData(bundle);
                            handler.sendMessage(message);
                        }
                        long downLength = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                        long allLength = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                        // The value is an integer percentage, e.g. 2,500,000 of 10,000,000 bytes
                        // gives 25. Any exception in a tick is caught below, and that tick sends
                        // nothing.
                        int pro = (int) (downLength * 100 / allLength);
                        Message message = Message.obtain();
                        Bundle bundle = new Bundle();
                        bundle.putInt("pro", (pro));
                        message.setData(bundle);
                        message.what = 0;
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The cursor is closed on every path, including exceptions, because a new one
                    // is opened on each tick.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        };
        // With zero delay and a 100 ms period, the first poll runs at once on the Timer's thread.
        timer.schedule(updateTask, 0, 100);
    }

}
