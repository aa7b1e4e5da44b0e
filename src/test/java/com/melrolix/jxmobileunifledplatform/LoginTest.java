/*
 * Exercises login and what follows it against the AppRunner's fake server. The tests cover field
 * checks, the SMS and login calls, and the redirect of an unknown phone to registration. They
 * check that a stored login routes each role to its home activity and that a token replaced
 * elsewhere is refreshed first. Logout must clear the token and the auto-login flag. The watchdog
 * test starts GestureCheckService by hand from the intent the login queued, with a fake top task,
 * so that a second login on the same account brings up the kicked-out dialog and leads back to
 * login. Each test sets its own stored login through app.loggedInAs before starting LoginActivity.
 */
package com.melrolix.jxmobileunifledplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.method.HideReturnsTransformationMethod;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.melrolix.jxmobileunifledplatform.base.ui.CustomerSystemActivity;
import com.melrolix.jxmobileunifledplatform.base.ui.LoginActivity;
import com.melrolix.jxmobileunifledplatform.base.ui.MainActivity;
import com.melrolix.jxmobileunifledplatform.base.ui.RegisterActivity;
import com.melrolix.jxmobileunifledplatform.base.ui.TextHolder;
import com.melrolix.jxmobileunifledplatform.base.ui.UnifiedBusinessActivity;
import com.melrolix.jxmobileunifledplatform.base.ui.WebViewActivity;
import com.melrolix.jxmobileunifledplatform.constants.PrefKeys;
import com.melrolix.jxmobileunifledplatform.service.GestureCheckService;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** The login screen, auto-login and routing to the role home, token refresh, logout and the kick-out watchdog. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Rule
    public final AppRunner app = new AppRunner();
    /**
     * The application context, used to read started services from its shadow and to reach the
     * ActivityManager.
     */
    private final Application context = RuntimeEnvironment.getApplication();

    /** The same account logs in on another device: the server replaces the session this app holds. */
    private void loginElsewhere(String phone) throws Exception {
        // Asks for a login SMS code (1203), then logs in with the code the server last issued for
        // that phone (1201), as a second device would.
        app.call("1203", phone, new JSONObject().put("mobile", phone).put("smsType", "login"));
        app.call("1201", phone, new JSONObject().put("mobile", phone).put("smscode", app.server.lastSmsCode(phone)));
    }

    @Test
    public void loginScreenChecksFieldsAndSendsNewPhoneToRegister() throws Exception {
        // Clears any earlier sticky event, so the wait below only sees what this screen's start
        // posts.
        EventBus.getDefault().removeStickyEvent(TextHolder.class);
        LoginActivity login = app.start(LoginActivity.class, new Intent());
        // the system info (1205) reaches the screen's subscriber
        assertTrue(app.runUntil(() -> EventBus.getDefault().getStickyEvent(TextHolder.class) != null, 5000));
        // The system info payload carries a version field.
        assertTrue(EventBus.getDefault().getStickyEvent(TextHolder.class).getValue().contains("nversion"));
        assertTrue(EventBus.getDefault().isRegistered(login));

        EditText phone = login.findViewById(R.id.login_account_edittext);
        EditText password = login.findViewById(R.id.login_password_edittext);
        // Seven digits fail the phone-number check before any call is made.
        phone.setText("1380000");
        login.findViewById(R.id.login_business_text).performClick();
        assertEquals("请填写正确的手机号！", ShadowToast.getTextOfLatestToast());
        // Ticking show-password switches the field to the visible transformation.
        login.findViewById(R.id.login_isShowpwd_checkBox).performClick();
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);

        // a registered phone with a valid password: the SMS pre-check (1207) and the login (1201) encrypt
        // the password with the hidden AES key, so both end in the code's own error toast, unsent
        phone.setText("13800000001");
        password.setText("abc123!@");
        login.findViewById(R.id.login_get_code_countdown_Button).performClick();
        assertEquals("密码校验失败", ShadowToast.getTextOfLatestToast());
        // The failed pre-check starts no countdown, so the button stays usable.
        assertTrue(login.findViewById(R.id.login_get_code_countdown_Button).isEnabled());
        ((EditText) login.findViewById(R.id.login_code_edittext)).setText("123456");
        login.findViewById(R.id.login_business_text).performClick();
        // The login runs asynchronously, so its toast is polled.
        assertTrue(app.runUntil(() -> "Empty key".equals(ShadowToast.getTextOfLatestToast()), 5000));

        // an unregistered phone (1001) is sent to the register screen
        phone.setText("13900000009");
        RegisterActivity register = app.runUntilFront(RegisterActivity.class, 5000);
        assertEquals("13900000009", register.getIntent().getStringExtra("mobile"));
        assertEquals("该手机号未注册，请先注册", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storedTokenLogsInStraightToRoleHome() throws Exception {
        app.loggedInAs("13800000002");
        LoginActivity login = app.start(LoginActivity.class, new Intent());
        // The auto-login box starts checked when a login is stored.
        assertTrue(((CheckBox) login.findViewById(R.id.login_auto_checkbox)).isChecked());
        assertNotNull(app.runUntilFront(MainActivity.class, 15000));
        assertTrue(App.isUserLoggedIn());
        assertTrue(App.getPreferences().getBoolean2("CurrentAutoLoginStatus"));
        // A successful login starts the gesture-check service, which the watchdog test later runs.
        assertEquals(GestureCheckService.class.getName(), shadowOf(context).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void roleHomeFollowsIndexPage() throws Exception {
        // Each phone's stored index page picks a different home activity; loggedInAs replaces the
        // stored login before each start.
        Object[][] homes = {{"13800000003", UnifiedBusinessActivity.class}, {"13800000004", CustomerSystemActivity.class},
                {"13800000005", WebViewActivity.class}}; // 13800000005 has an esopUrl
        for (Object[] home : homes) {
            app.loggedInAs((String) home[0]);
            app.start(LoginActivity.class, new Intent());
            assertNotNull(home[0].toString(), app.runUntilFront((Class<? extends android.app.Activity>) home[1], 15000));
        }
        // After the loop, app.front is the last home reached, the WebViewActivity for the esop
        // account.
        assertTrue(app.front.getIntent().getStringExtra("url").endsWith("/pages/esop.html"));
        // the code's literal for "营销人员" is hidden (""), so that page name is shown instead of opening its home
        app.loggedInAs("13800000001");
        app.start(LoginActivity.class, new Intent());
        assertTrue(app.runUntil(() -> "营销人员".equals(ShadowToast.getTextOfLatestToast()), 15000));
    }

    @Test
    public void staleTokenIsRefreshedFirst() throws Exception {
        app.loggedInAs("13800000002");
        // The stored token is now stale, because the server has replaced its session.
        loginElsewhere("13800000002");
        app.start(LoginActivity.class, new Intent());
        // 1301 answers relogin; the refresh (1003) encrypts the password with the hidden AES key: the code's error toast
        assertTrue(app.runUntil(() -> "Empty key".equals(ShadowToast.getTextOfLatestToast()), 15000));
        // The failed refresh leaves the app on the login screen.
        assertTrue(app.front instanceof LoginActivity);
    }

    @Test
    public void logoutReturnsToLoginWithoutAutoLogin() throws Exception {
        app.loggedInAs("13800000002");
        app.start(LoginActivity.class, new Intent());
        // Logout is given the role home that is in front.
        App.getInstance().logout(app.runUntilFront(MainActivity.class, 15000));
        assertNotNull(app.runUntilFront(LoginActivity.class, 5000));
        // The token becomes an empty string and auto-login is switched off, so the next start
        // shows the form.
        assertEquals("", App.getJwtToken());
        assertFalse(App.getPreferences().getBoolean2("CurrentAutoLoginStatus"));
    }

    @Test
    public void watchdogSendsKickedOutUserToLogin() throws Exception {
        app.loggedInAs("13800000002");
        // A one-unit poll interval makes the watchdog check promptly.
        App.getPreferences().putInt(PrefKeys.pollTimeKey, 1);
        app.start(LoginActivity.class, new Intent());
        assertNotNull(app.runUntilFront(MainActivity.class, 15000));
        // as the system would: the role home is the top task, and the service the login started runs
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = app.front.getComponentName();
        // Without this, the shadow ActivityManager reports no running tasks.
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
        // Builds the service from the intent the login queued and runs onStartCommand with start
        // id 1.
        Robolectric.buildService(GestureCheckService.class, shadowOf(context).getNextStartedService()).create().startCommand(0, 1);

        loginElsewhere("13800000002");
        // (the first-login security prompt is open under it)
        assertTrue(app.runUntil(() -> ShadowDialog.getLatestDialog() != null && "您的账号已在其他设备登录".equals(
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_message_textview)).getText().toString()), 10000));
        // The latest dialog is the kick-out one, not the security prompt beneath it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirming the dialog logs out and returns to the login screen.
        dialog.findViewById(R.id.custom_dialog_ok_button).performClick();
        assertNotNull(app.runUntilFront(LoginActivity.class, 5000));
        assertFalse(App.isUserLoggedIn());
    }
}
