package com.melrolix.jxmobileunifledplatform;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.melrolix.jxmobileunifledplatform.base.cache.UnifiedNetManager;
import com.melrolix.jxmobileunifledplatform.base.ui.LoginActivity;
import com.melrolix.jxmobileunifledplatform.mainbusiness.data.MainRequestClient;
import com.melrolix.jxmobileunifledplatform.mainbusiness.ui.MainBusinessActivity;

import org.junit.Before;
import org.junit.Rule;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Runs the marketing user (营销人员 13800000001) into the app, and finds and taps what is shown. */
public abstract class BusinessTestBase {
    @Rule
    public final AppRunner app = new AppRunner();

    @Before
    public void setUp() throws Exception {
        app.loggedInAs("13800000001");
    }

    /**
     * The auto-login routes by the role name, but the 营销人员 literal is hidden in LoginActivity
     * (it toasts the role instead), and the roles it keeps are filtered by another hidden literal;
     * the app's other user-info reader (UnifiedNetManager, 1301) keeps the marketing roles. The
     * app lock is left as after an unlock.
     */
    void login() throws Exception {
        LoginActivity login = app.start(LoginActivity.class, new Intent());
        assertTrue(app.runUntil(() -> "营销人员".equals(ShadowToast.getTextOfLatestToast()), 15000));
        new UnifiedNetManager(login).requestUserInfo(new MainRequestClient.RequestCallback() {
            public void onLoadStart() { }
            public void onLoadSuccess() { }
            public void onLoadFailure() { }
            public void onLoadFinish() { }
        });
        assertTrue(app.runUntil(() -> App.getOrgRoles().size() > 0, 15000));
        App.getPreferences().putBoolean(App.getInstance().getNeedToCheckKey(), false);
    }

    MainBusinessActivity home() throws Exception {
        login();
        MainBusinessActivity home = app.start(MainBusinessActivity.class, new Intent());
        RecyclerView floors = home.findViewById(R.id.home_recyclerview);
        assertTrue(app.runUntil(() -> floors.getAdapter().getItemCount() > 0 && find(home, "在线客服") != null, 15000));
        return home;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The shown view (or window) holding a text view with this text. */
    static View find(Object where, String text) {
        View root = where instanceof Activity ? ((Activity) where).getWindow().getDecorView()
                : where instanceof Dialog ? ((Dialog) where).getWindow().getDecorView() : (View) where;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** Taps the item showing this text: its clickable ancestor, or its row in a list. */
    static void tap(Object where, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        View v = find(where, text);
        assertNotNull(text, v);
        for (View child = v; child.getParent() instanceof View; child = (View) child.getParent()) {
            if (child.hasOnClickListeners()) {
                child.performClick();
                return;
            }
            if (child.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) child.getParent();
                int position = list.getPositionForView(child);
                list.performItemClick(child, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        throw new AssertionError("nothing to tap at " + text);
    }

    /** The nearest view around v that holds the view with this id. */
    static View holding(View v, int id) {
        while (v.findViewById(id) == null) {
            v = (View) v.getParent();
        }
        return v.findViewById(id);
    }

    static Dialog dialogWith(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && find(d, text) != null) {
                return d;
            }
        }
        return null;
    }

    /** A singleTask activity gets the intent it is started with again. */
    static void newIntent(Activity a, Intent intent) {
        new Instrumentation().callActivityOnNewIntent(a, intent);
    }
}
