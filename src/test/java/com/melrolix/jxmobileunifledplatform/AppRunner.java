package com.melrolix.jxmobileunifledplatform;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.melrolix.jxmobileunifledplatform.constants.ApiConfig;
import com.melrolix.jxmobileunifledplatform.constants.PrefKeys;
import com.melrolix.jxmobileunifledplatform.utils.SharedPrefs;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import server.StubServer;

/**
 * Test helper: runs the app in Robolectric against the stand-in server on free ports, lets the
 * main looper run on the real clock, and brings each activity the app starts to the front.
 */
public class AppRunner extends ExternalResource {
    public StubServer server;
    public Activity front;

    /** Before each test (as a JUnit rule): the server on free ports, the app pointed at it. */
    @Override
    protected void before() throws Exception {
        freshSingletons();
        // calls to outside hosts (the client-IP lookup) go to a closed local port, not off this machine
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "1");
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "1");
        server = StubServer.start(0, 0);
        // the app checks server certificates against the system's trust store, so the stand-in's is put there
        System.setProperty("javax.net.ssl.trustStore", StubServer.keyStore.toString());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", StubServer.keyStorePassword);
        ApiConfig.setBackend("127.0.0.1", server.getHttpPort(), server.getHttpsPort());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_PHONE_STATE", "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA",
                "android.permission.RECORD_AUDIO", "android.permission.ACCESS_FINE_LOCATION");
    }

    @Override
    protected void after() {
        try {
            // the app's calls still on their way end in this test, not in the next one
            okhttp3.OkHttpClient client = org.robolectric.util.ReflectionHelpers.getField(App.getHttpHelperWithConfig(), "client");
            for (long end = System.currentTimeMillis() + 5000; client.dispatcher().runningCallsCount() > 0 && System.currentTimeMillis() < end; ) {
                Thread.sleep(20);
            }
            shadowOf(Looper.getMainLooper()).idle();
            server.stop();
            freshSingletons(); // the next test's App.onCreate runs before its rule
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Posts a form call to the stand-in server as the app's client does, and returns its resdata. */
    public JSONObject call(String code, String mobile, JSONObject reqdata) throws Exception {
        String body = "mobile=" + mobile + "&devid=test&reqdata=" + URLEncoder.encode(reqdata.toString(), "UTF-8");
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getHttpPort() + "/api/" + code).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes("UTF-8"));
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(in.next()).optJSONObject("resdata");
        }
    }

    /**
     * The app's login request can't be sent (its password key is hidden in the code), so tries
     * of what follows login begin here: a token the server issues for the phone (SMS code, 1201)
     * is put where the app keeps it, with the auto-login flag, as a past login left them; the
     * app lock is armed for that phone as App.onCreate does for a saved phone.
     */
    public void loggedInAs(String phone) throws Exception {
        call("1203", phone, new JSONObject().put("mobile", phone).put("smsType", "login"));
        JSONObject login = call("1201", phone, new JSONObject().put("mobile", phone)
                .put("password", "x").put("smscode", server.lastSmsCode(phone)));
        SharedPrefs prefs = App.getPreferences();
        prefs.putString(PrefKeys.phoneNumberKey, phone);
        prefs.putString("jiangxitoken", login.getString("token"));
        prefs.putString("shuaxintoken", login.getString("refreshid"));
        prefs.putBoolean("CurrentAutoLoginStatus", true);
        prefs.putString(PrefKeys.checkGuideFlagKey, "已展示过欢迎页");
        prefs.putBoolean(App.getInstance().getNeedToCheckKey(), true);
    }

    /** Starts an activity as the system would and makes it the front one. */
    public <T extends Activity> T start(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        front = activity;
        System.out.println("[front] " + cls.getName());
        return activity;
    }

    /** Runs the app until cond holds (or the time is up), following the activities it starts. */
    public boolean runUntil(BooleanSupplier cond, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
            }
            if (cond.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return cond.getAsBoolean();
    }

    /** Runs the app until the given activity is at the front. */
    public <T extends Activity> T runUntilFront(Class<T> cls, long millis) throws Exception {
        runUntil(() -> cls.isInstance(front), millis);
        return cls.isInstance(front) ? cls.cast(front) : null;
    }

    /** Calls the web view's bridge as a page's window.YHXXJSInterface.exec(json) does. */
    public void exec(android.webkit.WebView webView, String json) throws Exception {
        Object bridge = shadowOf(webView).getJavascriptInterface("YHXXJSInterface");
        java.lang.reflect.Method exec = bridge.getClass().getMethod("exec", String.class);
        exec.setAccessible(true);
        exec.invoke(bridge, json);
    }

    /** Hands the result a finished activity set to the activity that started it for a result. */
    public void returnResult(Activity from, Activity to) {
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        front = to;
    }

    /**
     * Tests share one JVM, so a singleton made in an earlier test keeps that test's preferences
     * (UserManager reads the phone number from its own copy, DatabaseHelper keeps the cached
     * replies in that test's database): forget them, as a new process would.
     */
    public static void freshSingletons() throws Exception {
        for (Class<?> c : new Class<?>[]{com.melrolix.jxmobileunifledplatform.base.cache.UserManager.class,
                com.melrolix.jxmobileunifledplatform.utils.DatabaseHelper.class,
                com.melrolix.jxmobileunifledplatform.utils.ActivityStack.class}) {
            java.lang.reflect.Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // the event bus keeps the subscribers of earlier tests' screens that never stopped
        java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // FileProvider keeps the first test's data folders as its roots
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }
}
