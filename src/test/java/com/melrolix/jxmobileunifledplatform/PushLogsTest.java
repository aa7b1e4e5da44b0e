/*
 * Checks two app paths: push messages that open screens, and the error log that is written when a
 * config call fails and uploaded the next time the home opens. The first test calls one
 * XMPushBroadcastReceiver instance directly, as the push SDK would. It logs in only before the URL
 * message, after the plain message has already been checked. The second test runs two app starts
 * in order: the first fails and writes the log, and the second restores the config so the home can
 * upload it.
 */
package com.melrolix.jxmobileunifledplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.melrolix.jxmobileunifledplatform.base.ui.LoginActivity;
import com.melrolix.jxmobileunifledplatform.base.ui.MainActivity;
import com.melrolix.jxmobileunifledplatform.base.ui.WebViewActivity;
import com.melrolix.jxmobileunifledplatform.base.ui.WelcomeActivity;
import com.melrolix.jxmobileunifledplatform.base.ui.XMMsgDetailActivity;
import com.melrolix.jxmobileunifledplatform.utils.LogManager;
import com.melrolix.jxmobileunifledplatform.utils.XMPushBroadcastReceiver;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileFilter;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.zip.ZipFile;

/** Push messages (MiPush receiver, the login screen's test push) and the error-log upload. */
@RunWith(RobolectricTestRunner.class)
public class PushLogsTest {
    @Rule
    public final AppRunner app = new AppRunner();

    @Test
    public void pushMessagesOpenTheirScreens() throws Exception {
        Context context = App.getInstance();
        // the login screen's test-push button puts a notification in the status bar
        app.start(LoginActivity.class, new Intent()).findViewById(R.id.push_huawei).performClick();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first notification posted holds the title under the "android.title" extra.
        assertEquals("华为推送标题", shadowOf(nm).getAllNotifications().get(0).extras.getString("android.title"));

        // the push service (none here) hands its messages to the manifest's receiver
        XMPushBroadcastReceiver receiver = new XMPushBroadcastReceiver();
        // The first string becomes the detail text and the second the title, as the two assertions
        // below show.
        receiver.onReceivePassThroughMessage(context, new MiPushMessage("停机维护通知正文", "系统通知", "", new HashMap<>()));
        XMMsgDetailActivity detail = app.runUntilFront(XMMsgDetailActivity.class, 5000);
        assertEquals("系统通知", ((TextView) detail.findViewById(R.id.xm_msg_title_text)).getText().toString());
        // The body is shown with two tab characters before it.
        assertEquals("\t\t停机维护通知正文", ((TextView) detail.findViewById(R.id.xm_msg_details_text)).getText().toString());

        app.loggedInAs("13800000002");
        String url = "http://127.0.0.1:" + app.server.getHttpPort() + "/pages/notice.html";
        // A click on a message whose extras carry "url" opens WebViewActivity with that address.
        receiver.onNotificationMessageClicked(context, new MiPushMessage("", "", "", Collections.singletonMap("url", url)));
        assertEquals(url, app.runUntilFront(WebViewActivity.class, 5000).getIntent().getStringExtra("url"));
        // a message without a url opens the app's start screen
        receiver.onNotificationMessageClicked(context, new MiPushMessage("", "", "", new HashMap<>()));
        assertNotNull(app.runUntilFront(WelcomeActivity.class, 5000));
    }

    @Test
    public void errorLogIsUploadedWhenHomeOpens() throws Exception {
        app.loggedInAs("13800000002");
        LogManager logs = new LogManager(App.getInstance());
        // The log directory is created before the app starts, so the failure below has somewhere
        // to write.
        logs.initLogDir();
        // first start: the config call fails on the server, the app notes the error
        JSONObject config = (JSONObject) app.server.data.remove("config");
        app.start(WelcomeActivity.class, new Intent(Intent.ACTION_MAIN));
        // The toast ends in 1000, and the log written for that failure is expected to begin with
        // "1000||".
        assertTrue(app.runUntil(() -> "网络状况不佳，请稍后重试！1000".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // Dropping the queued activity starts means nothing from the failed start carries on into
        // the second one.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // the user leaves here
        // Counts only log files whose names end in "_android.log" and that are non-empty, so a
        // file that was created but not yet written does not match.
        FileFilter logFiles = f -> f.getName().endsWith("_android.log") && f.length() > 0;
        assertTrue(app.runUntil(() -> logs.logDir.listFiles(logFiles).length > 0, 10000));
        File log = logs.logDir.listFiles(logFiles)[0];
        assertTrue(new String(Files.readAllBytes(log.toPath()), "UTF-8").startsWith("1000||"));

        // next start: the home screen uploads the zipped logs, and the server's success removes them
        app.server.data.put("config", config);
        app.start(WelcomeActivity.class, new Intent(Intent.ACTION_MAIN));
        assertNotNull(app.runUntilFront(MainActivity.class, 30000));
        // The File object keeps its name after deletion, so the zip entry can still be compared
        // with log.getName().
        assertTrue(app.runUntil(() -> !log.exists(), 10000));
        File zip = new File(logs.logDir, logs.zipFileName());
        // The zip named by zipFileName() is expected to hold the log as its first entry.
        assertEquals(log.getName(), new ZipFile(zip).entries().nextElement().getName());
    }
}
