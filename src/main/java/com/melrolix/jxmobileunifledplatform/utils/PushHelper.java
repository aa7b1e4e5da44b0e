/*
 * Posts a fixed local notification through NotificationManager. On Android 8 and above it first
 * registers a channel and builds against it. Older versions use the channel-less builder. A static
 * counter gives each post its own id.
 */
package com.melrolix.jxmobileunifledplatform.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.melrolix.jxmobileunifledplatform.App;

/**
 * 华为推送测试（登录页调试按钮）：不经推送服务器，在本机通知栏显示一条测试推送。
 */
public class PushHelper {

    private static final String CHANNEL_ID = "push_test";
    /**
     * Incremented on each call, so each notification gets a new id and stacks instead of replacing
     * the last one. The counter restarts at 1 with the process.
     */
    private static int notifyId = 1;

    public static void sendPushMessage() {
        Context context = App.getInstance();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Registering an existing channel id again does not create a duplicate, so doing it on
            // every call is harmless.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "推送测试", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle("华为推送标题")
                .setContentText("华为推送内容")
                .setAutoCancel(true);
        // notifyId++ passes the old value and then increments it: the first call uses 1, the
        // second uses 2.
        manager.notify(notifyId++, builder.build());
    }
}
