/*
 * Checks the operations home's tab host and exit handling. Each test reaches MainActivity through
 * a stored login and LoginActivity. The tests switch tabs once the first-run guide has been
 * recorded and the unlock check is cleared. They check that two back presses finish the activity,
 * the first only showing a toast. They also cover the unlock screen that a guarded tab opens while
 * the check is still set, and the first-login prompt that leads to the security settings and
 * clears its own flag.
 */
package com.melrolix.jxmobileunifledplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.TextView;

import com.melrolix.jxmobileunifledplatform.base.ui.LoginActivity;
import com.melrolix.jxmobileunifledplatform.base.ui.MainActivity;
import com.melrolix.jxmobileunifledplatform.base.ui.SafeSettingActivity;
import com.melrolix.jxmobileunifledplatform.base.ui.ValidatePwdActivity;
import com.melrolix.jxmobileunifledplatform.constants.PrefKeys;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The operations home (运营管理人员): the tab host, back twice, the app-lock check, the set-a-lock prompt. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {
    @Rule
    public final AppRunner app = new AppRunner();

    @Before
    public void setUp() throws Exception {
        app.loggedInAs("13800000002");
    }

    private MainActivity home() throws Exception {
        app.start(LoginActivity.class, new Intent());
        MainActivity main = app.runUntilFront(MainActivity.class, 15000);
        assertNotNull(main);
        return main;
    }

    @Test
    public void tabsSwitchAndBackTwiceExits() throws Exception {
        MainActivity main = home();
        // a first login: the first-run guide (over the home tab's rows) shows before the user moves on
        assertTrue(app.runUntil(() -> !TextUtils.isEmpty(App.getPreferences().getString2(PrefKeys.checkMainHomeGuideFlagKey)), 10000));
        // Without this, the tab clicks below would open the unlock screen instead of switching.
        App.getPreferences().putBoolean(App.getInstance().getNeedToCheckKey(), false);
        main.findViewById(R.id.main_tab_app_layout).performClick();
        // A condition that is never true just runs the loop for 500 ms so the switch can settle;
        // the false result is ignored.
        app.runUntil(() -> false, 500);
        assertEquals("app", main.getTabHost().getCurrentTabTag());
        main.findViewById(R.id.main_tab_setting_layout).performClick();
        app.runUntil(() -> false, 500);
        assertEquals("setting", main.getTabHost().getCurrentTabTag());
        main.findViewById(R.id.main_tab_home_layout).performClick();
        // Back on the home tab, the switch is checked at once with no settle wait.
        assertEquals("home", main.getTabHost().getCurrentTabTag());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first press only warns and leaves the activity running. The second press, sent
        // straight after, finishes it.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertTrue(!main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    @Test
    public void guardedTabAsksForUnlockFirst() throws Exception {
        MainActivity main = home();
        // The check flag is still set here, so this tab click opens the unlock screen instead of
        // switching.
        main.findViewById(R.id.main_tab_msg_layout).performClick();
        ValidatePwdActivity unlock = app.runUntilFront(ValidatePwdActivity.class, 5000);
        assertNotNull(unlock);
        // The unlock screen is told its caller and the tab to open, msg, once the lock is passed.
        assertEquals("MainActivity", unlock.getIntent().getStringExtra("isFrom"));
        assertEquals("msg", unlock.getIntent().getSerializableExtra("data"));
        // The tab stays on home until the unlock succeeds.
        assertEquals("home", main.getTabHost().getCurrentTabTag());
    }

    @Test
    public void lockPromptOpensSecuritySettings() throws Exception {
        // a first login: nothing has cleared the prompt's flag yet
        home();
        // On a first login, the latest dialog after reaching home is the lock prompt.
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("设置手势/指纹密码", ((TextView) prompt.findViewById(R.id.custom_dialog_message_textview)).getText().toString());
        prompt.findViewById(R.id.custom_dialog_ok_button).performClick();
        assertNotNull(app.runUntilFront(SafeSettingActivity.class, 5000));
        // Accepting the prompt clears its flag, so it does not show again.
        assertTrue(!App.getPreferences().getBoolean2(App.getInstance().getNeedToShowSafeTipKey()));
    }
}
