/*
 * Push-message receiver that records the registration argument, opens a detail screen for
 * pass-through messages, and on a notification tap opens the message's url in WebViewActivity when
 * a token is present, else WelcomeActivity. Every activity it starts carries
 * FLAG_ACTIVITY_NEW_TASK because the Context it gets from the receiver is not an Activity.
 */
package com.melrolix.jxmobileunifledplatform.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.melrolix.jxmobileunifledplatform.App;
import com.melrolix.jxmobileunifledplatform.constants.ApiConfig;
import com.melrolix.jxmobileunifledplatform.base.entity.XMPushMsgEntity;
import com.melrolix.jxmobileunifledplatform.base.ui.WebViewActivity;
import com.melrolix.jxmobileunifledplatform.base.ui.WelcomeActivity;
import com.melrolix.jxmobileunifledplatform.base.ui.XMMsgDetailActivity;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;
import java.util.Map;

public class XMPushBroadcastReceiver extends PushMessageReceiver {

    private String mRegId;
    private String mTopic;
    private String mAlias;
    private String mAccount;
    private String mStartTime;
    private String mEndTime;

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        String command = message.a();
        List<String> arguments = message.b();
        // Only the first argument is kept; a null or empty list gives null.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);

        if ("register".equals(command)) {
            // App.setLoginName runs only for the "register" command and when c() returns 0.
            if (message.c() == 0L) {
                App.setLoginName(cmdArg1);
            }
        }
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        super.onReceivePassThroughMessage(context, message);

        // The entity goes to XMMsgDetailActivity under the entity class's simple name, so that
        // screen must read the extra with the same key.
        String content = message.c();
        String title = message.h();

        XMPushMsgEntity xmPushMsgEntity = new XMPushMsgEntity();
        xmPushMsgEntity.setTitle(title);
        xmPushMsgEntity.setContent(content);

        // 透传消息不进通知栏，直接打开消息详情
        Intent intent = new Intent(context, XMMsgDetailActivity.class);
        // Starting an activity from a non-Activity Context without this flag throws
        // AndroidRuntimeException.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(XMPushMsgEntity.class.getSimpleName(), xmPushMsgEntity);
        context.startActivity(intent);
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        super.onNotificationMessageArrived(context, message);

        if (ApiConfig.debugEnabled) {
            Log.i("onNotificationMess", "onNotificationMessageArrived");
        }

        message.c();
        String title = message.h();
        String content = message.g();

        XMPushMsgEntity xmPushMsgEntity = new XMPushMsgEntity();
        xmPushMsgEntity.setTitle(title);
        xmPushMsgEntity.setContent(content);
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        Map<String, String> extra = message.k();
        // Both a non-empty token and a non-empty "url" extra are needed to open the link;
        // otherwise the app starts at WelcomeActivity.
        if (!TextUtils.isEmpty(App.getJwtToken()) && !TextUtils.isEmpty(extra.get("url"))) {  //没登陆的话就直接进APP首页,不处理里面的跳转,登陆就处理
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("url", extra.get("url"));

            //growingio重载
            if (context instanceof Context && intent instanceof Intent) {
                com.growingio.android.sdk.a.a_2.a((Context) context, intent);
            } else {
                context.startActivity(intent);
            }
        } else {
            Intent intent = new Intent(context, WelcomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            //growingio重载
            if (context instanceof Context && intent instanceof Intent) {
                com.growingio.android.sdk.a.a_2.a((Context) context, intent);
            } else {
                context.startActivity(intent);
            }
        }
    }

    private boolean shouldInit() {
        ActivityManager am = ((ActivityManager) App.getInstance().getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo>processInfos = am.getRunningAppProcesses();
        String mainProcessName = App.getInstance().getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 接收客户端向服务器发送命令消息后返回的响应。
     */
    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        // Command responses are left entirely to the base receiver.
        super.onCommandResult(context, message);
    }
}
