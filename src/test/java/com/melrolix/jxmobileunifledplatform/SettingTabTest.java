/*
 * Opens the settings tab of the operations home before each test; setUp logs in, waits for
 * MainActivity and waits until the logout button exists. Each test then taps rows through click
 * and checks screens, dialogs, toasts, preferences or the server's data. The avatar test moves the
 * camera and crop results through by hand with ShadowActivity: the next intent started for a
 * result, then the result sent back to main, in that order twice.
 */
package com.melrolix.jxmobileunifledplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.melrolix.jxmobileunifledplatform.base.ui.LoginActivity;
import com.melrolix.jxmobileunifledplatform.base.ui.MainActivity;
import com.melrolix.jxmobileunifledplatform.base.ui.SafeSettingActivity;
import com.melrolix.jxmobileunifledplatform.base.ui.VersionActivity;
import com.melrolix.jxmobileunifledplatform.base.ui.WebViewActivity;
import com.melrolix.jxmobileunifledplatform.constants.PrefKeys;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The settings tab of the operations home (运营管理人员). */
@RunWith(RobolectricTestRunner.class)
public class SettingTabTest {
    @Rule
    public final AppRunner app = new AppRunner();
    /**
     * Set in setUp and used by click and the tests.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        app.loggedInAs("13800000002");
        app.start(LoginActivity.class, new Intent());
        main = app.runUntilFront(MainActivity.class, 15000);
        assertNotNull(main);
        App.getPreferences().putBoolean(App.getInstance().getNeedToCheckKey(), false);
        main.findViewById(R.id.main_tab_setting_layout).performClick();
        app.runUntil(() -> main.findViewById(R.id.exit_login_button) != null, 5000);
    }

    /**
     * Looks the id up only in main, so it is for rows of the settings tab.
     */
    private void click(int id) {
        main.findViewById(id).performClick();
    }

    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void avatarFromCameraIsCroppedUploadedAndShown() throws Exception {
        // External storage is marked mounted before the photo dialog opens.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(R.id.setting_user_head_layout);
        ShadowDialog.getLatestDialog().findViewById(R.id.photo_dialog_pz_button).performClick();
        // The camera start is taken from the shadow and answered with RESULT_OK and no data, so
        // the app continues with its own output file.
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);

        ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop intent's "output" extra holds the Uri the app will read, so the test writes the
        // image to that path.
        File cropped = new File(((Uri) crop.intent.getParcelableExtra("output")).getPath());
        try (FileOutputStream out = new FileOutputStream(cropped)) {
            // A 150 by 150 JPEG at quality 90 gives the app a real image file to upload.
            Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, null);
        assertTrue(app.runUntil(() -> "头像上传成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The stored head URL is the local cropped file's path.
        assertEquals(cropped.getAbsolutePath(), App.getPreferences().getString2(PrefKeys.getUserHeadUrlKey()));
    }

    @Test
    public void defaultRoleIsChangedOnTheServer() throws Exception {
        assertEquals("当前：运营管理人员", text(main, R.id.text_rolers));
        click(R.id.setting_role_layout);
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridView groups = dialog.findViewById(R.id.custom_dialog_role_gridview);
        // A view made by the adapter for position 1 has its showArea clicked, so the listener set
        // up in getView picks that role.
        groups.getAdapter().getView(1, null, groups).findViewById(R.id.showArea).performClick();
        dialog.findViewById(R.id.custom_dialog_ok_button).performClick();
        // The label changes right after OK; the toast below comes once the server has answered.
        assertEquals("当前：营销人员", text(main, R.id.text_rolers));
        assertTrue(app.runUntil(() -> "切换成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The server's second user now has the new indexPage.
        assertEquals("营销人员", app.server.data.getJSONArray("users").getJSONObject(1).getString("indexPage"));
    }

    @Test
    public void forcedUpdateOpensTheDownloadPage() throws Exception {
        // The key "forceUpdte" is written as the app reads it; a value of "1" makes the update
        // forced.
        app.server.data.getJSONObject("version").put("nversion", "2.0").put("smallVersion", "2.0").put("forceUpdte", "1").put("upgradeNotes", "请升级到 2.0");
        click(R.id.version_layout);
        VersionActivity version = app.runUntilFront(VersionActivity.class, 5000);
        assertTrue(app.runUntil(() -> "2.0".equals(text(version, R.id.update_version_content)), 5000));
        assertEquals(View.VISIBLE, version.findViewById(R.id.update_version_red_circle).getVisibility());
        version.findViewById(R.id.update_version_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("请升级到 2.0", ((TextView) dialog.findViewById(R.id.custom_dialog_message_textview)).getText().toString());
        // A forced update hides the cancel button, so OK is the only way out of the dialog.
        assertEquals(View.GONE, dialog.findViewById(R.id.custom_dialog_cancel_button).getVisibility());
        dialog.findViewById(R.id.custom_dialog_ok_button).performClick();
        // OK starts a VIEW intent through the application with the upgrade page as its data.
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().endsWith("/pages/upgrade.html"));
    }

    @Test
    public void settingRowsOpenTheirPages() throws Exception {
        click(R.id.erweima_layout);
        assertTrue(app.runUntilFront(WebViewActivity.class, 5000).getIntent().getStringExtra("url").endsWith("/pages/qrcode.html"));
        click(R.id.log_layout);
        // A condition that is never true lets 200 ms pass so the front activity can change.
        app.runUntil(() -> false, 200);
        assertEquals("终端信息采集", app.front.getIntent().getStringExtra("title"));
        click(R.id.setting_safe_layout);
        assertNotNull(app.runUntilFront(SafeSettingActivity.class, 5000));
        click(R.id.setting_notice_toggle);
        // The notice toggle stores false under XiaoMiSwitch; getBooleanDefaultTrue would return
        // true if nothing had been stored.
        assertTrue(!App.getPreferences().getBooleanDefaultTrue("XiaoMiSwitch"));
        click(R.id.clean_cache_layout);
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_ok_button).performClick();
        // After the clear is confirmed, the cache size label reads 0.0KB.
        assertEquals("0.0KB", text(main, R.id.text_cleancache));
    }

    @Test
    public void logoutEndsTheSessionAndReturnsToLogin() throws Exception {
        click(R.id.exit_login_button);
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_ok_button).performClick();
        assertNotNull(app.runUntilFront(LoginActivity.class, 5000));
        assertTrue(main.isFinishing());
        // no auto-login from the login screen any more
        app.runUntil(() -> false, 2000);
        assertTrue(app.front instanceof LoginActivity);
    }
}
