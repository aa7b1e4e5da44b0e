package com.melrolix.jxmobileunifledplatform;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.melrolix.jxmobileunifledplatform.constants.ApiConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.StubServer;

/**
 * Test helper: runs the app in Robolectric against the stand-in server on free ports, lets the
 * main looper run on the real clock, and brings each activity the app starts to the front.
 */
public class AppRunner {
    public final StubServer server;
    public Activity front;

    public AppRunner() throws Exception {
        server = StubServer.start(0, 0);
        ApiConfig.setBackend("127.0.0.1", server.getHttpPort(), server.getHttpsPort());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_PHONE_STATE", "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA",
                "android.permission.RECORD_AUDIO", "android.permission.ACCESS_FINE_LOCATION");
    }

    public void stop() {
        server.stop();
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
}
