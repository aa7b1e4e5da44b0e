/*
 * Drives the app's lock flows end to end under Robolectric through the AppRunner rule, which
 * starts activities, idles the main looper on the real clock and moves the front activity as the
 * app launches screens. Each test first logs in or fakes a past login, then usually saves a
 * pattern with patternSet before tapping guarded views. Results of screens started for a result
 * are delivered by hand with returnResult, and singleTask re-entries with newIntent. Since
 * runUntilFront only follows new starts, the tests set app.front back to the screen they tap next.
 * Patterns are drawn as synthetic touch strokes by draw, and lock messages are read from the
 * pattern screen's info line.
 */
package com.melrolix.jxmobileunifledplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melrolix.jxmobileunifledplatform.base.ui.FingerPrintSettingActivity;
import com.melrolix.jxmobileunifledplatform.base.ui.ForgetPwdActivity;
import com.melrolix.jxmobileunifledplatform.base.ui.GestureSettingActivity;
import com.melrolix.jxmobileunifledplatform.base.ui.LoginActivity;
import com.melrolix.jxmobileunifledplatform.base.ui.MainActivity;
import com.melrolix.jxmobileunifledplatform.base.ui.SafeSettingActivity;
import com.melrolix.jxmobileunifledplatform.base.ui.ValidateFingerPrintActivity;
import com.melrolix.jxmobileunifledplatform.base.ui.ValidatePwdActivity;
import com.melrolix.jxmobileunifledplatform.mainbusiness.ui.MainBusinessActivity;
import com.melrolix.jxmobileunifledplatform.utils.LockPatternLauncher;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import group.pals.android.lib.ui.lockpattern.LockPatternActivity;
import group.pals.android.lib.ui.lockpattern.widget.LockPatternView;

/** The app lock: gesture pattern, fingerprint, security settings, guarded taps. */
@RunWith(RobolectricTestRunner.class)
public class AppLockTest {
    /**
     * After login OPERATOR lands on MainActivity, while SALES is opened straight on
     * MainBusinessActivity, so the two phones cover the two home screens.
     */
    private static final String OPERATOR = "13800000002";
    private static final String SALES = "13800000001";
    /**
     * Cells are numbered row by row from 0 to 8, so this stroke runs top-left, centre,
     * bottom-right, then middle-right: four cells, where the first test shows that three are
     * refused.
     */
    private static final int[] PATTERN = {0, 4, 8, 5};
    /**
     * login saves this as the phone's password and the tests type the same value into
     * ValidatePwdActivity, so the password check is expected to pass.
     */
    private static final String PWD = "abc#1234";
    /**
     * Before each test the rule clears singletons and starts a fresh test server; after each test
     * it waits for calls still running and stops the server.
     */
    @Rule
    public final AppRunner app = new AppRunner();

    @Test
    public void gesturePatternCreatedAndChecked() throws Exception {
        login(OPERATOR, MainActivity.class);
        // Clicking the gesture row starts GestureSettingActivity; runUntilFront finds it on the
        // started-activity queue and builds it.
        app.start(SafeSettingActivity.class, new Intent()).findViewById(R.id.pwd_gesture_layout).performClick();
        GestureSettingActivity settings = app.runUntilFront(GestureSettingActivity.class, 5000);
        // Turning the gesture lock on asks for the login password first, so ValidatePwdActivity
        // comes up before any pattern screen.
        settings.findViewById(R.id.gesture_pwd_toggle).performClick();
        ValidatePwdActivity validate = app.runUntilFront(ValidatePwdActivity.class, 5000);
        ((EditText) validate.findViewById(R.id.validate_password_edittext)).setText(PWD);
        validate.findViewById(R.id.validate_confirm_button).performClick();
        LockPatternActivity create = app.runUntilFront(LockPatternActivity.class, 5000);
        // A three-cell stroke is refused with a prompt to connect at least four points, and the
        // screen stays in create mode, so the next two strokes still count.
        draw(create, 0, 1, 2);
        assertEquals("至少连接4个点，请重新绘制", info(create));
        // Creation asks for the pattern twice, and the second stroke confirms the first.
        draw(create, PATTERN);
        draw(create, PATTERN);
        // The create screen was started for a result by the password screen, so its result goes to
        // validate; the success toast follows.
        app.returnResult(create, validate);
        assertEquals("手势密码设置成功!", ShadowToast.getTextOfLatestToast());

        // 修改手势：先验证旧图案（2401），通过后进入修改（2400）
        app.front = settings;
        // returnResult left front on validate, so front is set back to settings before this tap,
        // and runUntilFront then waits for the pattern check the tap starts.
        settings.findViewById(R.id.layout_gesture_edit).performClick();
        LockPatternActivity check = app.runUntilFront(LockPatternActivity.class, 5000);
        // This stroke differs from PATTERN only in its last cell; with the limit of four tries,
        // one miss leaves three.
        draw(check, 0, 4, 8, 7);
        assertEquals("手势密码错误，还可以再输入3次", info(check));
        draw(check, PATTERN);
        // A passed check returns to settings, which then opens a second LockPatternActivity in
        // edit mode, identified by its title.
        app.returnResult(check, settings);
        LockPatternActivity edit = app.runUntilFront(LockPatternActivity.class, 5000);
        assertEquals("修改手势密码", ((TextView) edit.findViewById(R.id.alp_title)).getText().toString());
    }

    @Test
    public void fingerprintSetThenUnlockRefusedAndAccepted() throws Exception {
        // Declares the fingerprint feature and enrolls one fingerprint on detected hardware;
        // without these the settings row stays GONE, as
        // securitySettingsWithoutFingerprintAndGestureSwitches shows.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager fingerprint = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        fingerprint.setIsHardwareDetected(true);
        fingerprint.setDefaultFingerprints(1);
        MainActivity main = login(OPERATOR, MainActivity.class);
        // The pattern is saved after login so that it is stored under the logged-in phone and the
        // lock flags are armed.
        patternSet(OPERATOR);
        SafeSettingActivity safe = app.start(SafeSettingActivity.class, new Intent());
        assertEquals(View.VISIBLE, safe.findViewById(R.id.pwd_fingerprint_layout).getVisibility());
        safe.findViewById(R.id.pwd_fingerprint_layout).performClick();
        FingerPrintSettingActivity settings = app.runUntilFront(FingerPrintSettingActivity.class, 5000);
        settings.findViewById(R.id.fingerprint_pwd_toggle).performClick(); // 开启前先验证手势
        LockPatternActivity check = app.runUntilFront(LockPatternActivity.class, 5000);
        draw(check, PATTERN);
        // The verified pattern's result reaches the fingerprint settings, which switch the
        // fingerprint lock on.
        app.returnResult(check, settings);

        app.front = main;
        // With the check armed by patternSet and the fingerprint lock on, the guarded settings tab
        // opens the fingerprint unlock instead of the tab.
        main.findViewById(R.id.main_tab_setting_layout).performClick();
        ValidateFingerPrintActivity unlock = app.runUntilFront(ValidateFingerPrintActivity.class, 5000);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Each failed read is followed by idling the main looper so its callback runs; after the
        // third, the app gives the failure toast and stops listening.
        for (int i = 0; i < 3; i++) {
            fingerprint.authenticationFails();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("指纹验证失败，请使用系统中添加的指纹\n进行验证", ShadowToast.getTextOfLatestToast());
        // the sensor has stopped: a finger now reaches no listener
        assertThrows(IllegalStateException.class, fingerprint::authenticationSucceeds);
        unlock.findViewById(R.id.switch_validate_way).performClick(); // 可改用手势
        assertNotNull(app.runUntilFront(LockPatternActivity.class, 5000));
        // The pattern screen is left open, so front goes back to unlock; tapping the fingerprint
        // image starts listening again, so the next success reaches the app.
        app.front = unlock;
        unlock.findViewById(R.id.imageview_fingerprint).performClick();
        fingerprint.authenticationSucceeds();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("指纹验证成功", ShadowToast.getTextOfLatestToast());
        // A successful unlock starts MainActivity again, and delivering that intent makes the
        // tapped tab, setting, current.
        newIntent(main);
        assertEquals("setting", main.getTabHost().getCurrentTabTag());

        // switched off: the next guarded tap asks for the pattern, not the fingerprint
        settings.findViewById(R.id.fingerprint_pwd_toggle).performClick();
        // After the fingerprint lock is switched off, the check is armed again so that the next
        // tab tap is guarded.
        App.getPreferences().putBoolean(App.getInstance().getNeedToCheckKey(), true);
        main.findViewById(R.id.main_tab_msg_layout).performClick();
        assertNotNull(app.runUntilFront(LockPatternActivity.class, 5000));

        // opened from the fingerprint settings, a gesture verified instead answers that screen
        ValidateFingerPrintActivity fromSettings = app.start(ValidateFingerPrintActivity.class, new Intent().putExtra("isFrom", "FingerPrintSettingActivity"));
        fromSettings.findViewById(R.id.switch_validate_way).performClick();
        LockPatternActivity gesture = app.runUntilFront(LockPatternActivity.class, 5000);
        draw(gesture, PATTERN);
        app.returnResult(gesture, fromSettings);
        // The verified gesture finishes this screen, and its result intent carries
        // finger_verify_ok under the key of the same name.
        assertTrue(fromSettings.isFinishing());
        assertEquals("finger_verify_ok", shadowOf(fromSettings).getResultIntent().getStringExtra("finger_verify_ok"));
    }

    @Test
    public void securitySettingsWithoutFingerprintAndGestureSwitches() throws Exception {
        login(OPERATOR, MainActivity.class);
        patternSet(OPERATOR);
        SafeSettingActivity safe = app.start(SafeSettingActivity.class, new Intent());
        // This test declares no fingerprint feature, so the fingerprint row stays GONE.
        assertEquals(View.GONE, safe.findViewById(R.id.pwd_fingerprint_layout).getVisibility());
        safe.findViewById(R.id.pwd_gesture_layout).performClick();
        GestureSettingActivity settings = app.runUntilFront(GestureSettingActivity.class, 5000);
        // The trail toggle writes the pattern library's stealth-mode preference, which is read
        // back through DisplayPrefs.
        settings.findViewById(R.id.gesture_trail_toggle).performClick();
        assertTrue(group.pals.android.lib.ui.lockpattern.prefs.DisplayPrefs.isStealthMode(settings)); // 验证时不显示轨迹
        settings.findViewById(R.id.gesture_pwd_toggle).performClick(); // 关闭：清除图案
        assertFalse(LockPatternLauncher.hasLockPattern(settings, OPERATOR));
        // With the gesture lock now off, the edit row only shows a toast asking to turn it on
        // first.
        settings.findViewById(R.id.layout_gesture_edit).performClick();
        assertEquals("请先开启手势密码!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void guardedTapReachesTargetAfterGesture() throws Exception {
        // 登录按角色跳转时，"营销人员" 的字面量在代码里是隐藏的 ""：像角色切换那样直接打开
        app.loggedInAs(SALES);
        MainBusinessActivity home = app.start(MainBusinessActivity.class, new Intent());
        // The pattern is saved and the flags are armed after the home is up, so the next avatar
        // tap is guarded.
        patternSet(SALES);
        app.front = home;
        home.findViewById(R.id.main_title_head_image).performClick();
        LockPatternActivity lock = app.runUntilFront(LockPatternActivity.class, 5000);
        // The first pass leaves through forgot-password to check where that screen is told it came
        // from; the second pass draws the pattern.
        lock.findViewById(R.id.alp_button_forgot).performClick();
        assertEquals("LockPatternActivity", app.runUntilFront(ForgetPwdActivity.class, 5000).getIntent().getStringExtra("isFrom"));

        // ForgetPwdActivity is now in front, so front is reset to home before the avatar is tapped
        // again.
        app.front = home;
        home.findViewById(R.id.main_title_head_image).performClick();
        lock = app.runUntilFront(LockPatternActivity.class, 5000);
        draw(lock, PATTERN);
        // Once the pattern result reaches home, it carries out the held-back tap and opens the
        // drawer.
        app.returnResult(lock, home);
        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
        assertTrue(app.runUntil(() -> { // Robolectric 不绘制：动画由 computeScroll 推进
            drawer.computeScroll();
            return drawer.isDrawerOpen(GravityCompat.START);
        }, 3000));
    }

    @Test
    public void tooManyWrongPatternsLeaveThePassword() throws Exception {
        MainActivity main = login(OPERATOR, MainActivity.class);
        patternSet(OPERATOR);
        app.front = main;
        // With the check armed, the message tab is guarded and shows the pattern lock.
        main.findViewById(R.id.main_tab_msg_layout).performClick();
        LockPatternActivity lock = app.runUntilFront(LockPatternActivity.class, 5000);
        for (int i = 0; i < 4; i++) { // App 设的上限：4 次
            // The same wrong four-cell stroke each time, so every try counts as a miss rather than
            // as a too-short pattern.
            draw(lock, 0, 1, 2, 5);
        }
        assertEquals("重试次数过多, 请尝试其他方式!", ShadowToast.getTextOfLatestToast());
        // After the fourth miss the lock finishes itself with the too-many-tries toast.
        assertTrue(lock.isFinishing());

        // The test expects the same tap to lead now to the password screen instead of the pattern.
        main.findViewById(R.id.main_tab_msg_layout).performClick();
        ValidatePwdActivity validate = app.runUntilFront(ValidatePwdActivity.class, 5000);
        ((EditText) validate.findViewById(R.id.validate_password_edittext)).setText(PWD);
        validate.findViewById(R.id.validate_confirm_button).performClick();
        // The right password restarts MainActivity, and delivering its intent lands on the msg tab
        // that was tapped.
        newIntent(main);
        assertEquals("msg", main.getTabHost().getCurrentTabTag());
    }

    /** A pattern the user set before, with the gesture lock on, and the app just started. */
    private void patternSet(String phone) {
        // Starts the pattern library's create action directly, with the phone as manager id, so
        // the pattern is stored for that phone without going through the settings screens.
        LockPatternActivity create = app.start(LockPatternActivity.class, new Intent(LockPatternActivity.ACTION_CREATE_PATTERN, null,
                RuntimeEnvironment.getApplication(), LockPatternActivity.class).putExtra(LockPatternActivity.EXTRA_MANAGER_ID, phone));
        draw(create, PATTERN);
        draw(create, PATTERN);
        // The pattern was made outside the settings screens, so the gesture toggle and the
        // need-to-check flag are set by hand.
        App.getPreferences().putBoolean(App.getInstance().getGesturePwdToggleKey(), true);
        App.getPreferences().putBoolean(App.getInstance().getNeedToCheckKey(), true); // App.onCreate
    }

    /** Logs in through the app's auto-login and waits for the role home. */
    private <T extends Activity> T login(String phone, Class<T> home) throws Exception {
        // loggedInAs leaves a token and the auto-login flag, so LoginActivity signs in without
        // input and opens the role home.
        app.loggedInAs(phone);
        App.getPreferences().putString("CurrentPhonePwd", PWD); // 那次登录保存的密码
        app.start(LoginActivity.class, new Intent());
        // Allows up to 15 s because the auto-login calls go through the test server.
        T activity = app.runUntilFront(home, 15000);
        assertNotNull(activity);
        return activity;
    }

    /** Gives the intent the app just started to the running singleTask activity (onNewIntent). */
    private void newIntent(Activity running) {
        // Taking the started intent off the queue keeps runUntil from building a second instance;
        // the target class must be the running activity's own.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(running.getClass().getName(), next.getComponent().getClassName());
        // onNewIntent is protected, so it is called by reflection; front then moves to the running
        // activity.
        ReflectionHelpers.callInstanceMethod(running, "onNewIntent", ClassParameter.from(Intent.class, next));
        app.front = running;
    }

    private static String info(Activity lock) {
        return ((TextView) lock.findViewById(R.id.alp_info)).getText().toString();
    }

    /** Touches the centres of the given cells (0-8, row by row) in one stroke. */
    private static void draw(Activity activity, int... cells) {
        // The 3 by 3 grid is taken as a square sized by the view's shorter side and centred in it,
        // and size is one cell's side.
        LockPatternView view = (LockPatternView) activity.findViewById(R.id.alp_view_lock_pattern);
        float size = Math.min(view.getWidth(), view.getHeight()) / 3f;
        long time = SystemClock.uptimeMillis();
        // Runs cells.length + 1 steps: DOWN on the first cell, MOVE through the rest, and a last
        // step that repeats the final cell as UP; for {0,4,8,5} that gives DOWN 0, MOVE 4, MOVE 8,
        // MOVE 5, UP 5.
        for (int i = 0; i <= cells.length; i++) {
            int cell = cells[Math.min(i, cells.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Each step is 1 ms after the one before; on a 300 by 300 view size is 100, so cell 5
            // is touched at x 250, y 150.
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i, action,
                    (view.getWidth() - 3 * size) / 2 + size * (cell % 3 + 0.5f),
                    (view.getHeight() - 3 * size) / 2 + size * (cell / 3 + 0.5f), 0));
        }
    }
}
