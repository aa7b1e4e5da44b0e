/*
 * Covers role-specific homes reached by logging in through LoginActivity. operationsHome logs in
 * as the operations user, waits for MainActivity and returns it. The other user's test logs in
 * itself and lands on UnifiedBusinessActivity. Tests that change the server's users, notice or
 * busy flag do so before or after that login, depending on whether the change must be seen at
 * login or only by a later request. notice() finds the notice popup among all shown dialogs for
 * the role-switch test.
 */
package com.melrolix.jxmobileunifledplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrolix.jxmobileunifledplatform.base.ui.CustomerSystemActivity;
import com.melrolix.jxmobileunifledplatform.base.ui.LoginActivity;
import com.melrolix.jxmobileunifledplatform.base.ui.MainActivity;
import com.melrolix.jxmobileunifledplatform.base.ui.UnifiedBusinessActivity;
import com.melrolix.jxmobileunifledplatform.base.ui.WebViewActivity;
import com.melrolix.jxmobileunifledplatform.constants.PrefKeys;
import com.melrolix.jxmobileunifledplatform.mainbusiness.ui.MainBusinessActivity;
import com.melrolix.jxmobileunifledplatform.view.WebViewDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** The other role homes (unified platform, customer system), the notice popup and the server-busy dialog. */
@RunWith(RobolectricTestRunner.class)
public class RoleHomesTest {
    @Rule
    public final AppRunner app = new AppRunner();

    /**
     * Logs in, starts the login screen, waits for the home, then sets the need-to-check preference
     * false. Server data meant for the login must be changed before this call.
     */
    private MainActivity operationsHome() throws Exception {
        app.loggedInAs("13800000002");
        app.start(LoginActivity.class, new Intent());
        MainActivity main = app.runUntilFront(MainActivity.class, 15000);
        assertNotNull(main);
        App.getPreferences().putBoolean(App.getInstance().getNeedToCheckKey(), false);
        return main;
    }

    @Test
    public void unifiedPlatformOpensItsEntries() throws Exception {
        // only the 统一营销平台 user's login leads here
        app.loggedInAs("13800000003");
        app.start(LoginActivity.class, new Intent());
        UnifiedBusinessActivity home = app.runUntilFront(UnifiedBusinessActivity.class, 15000);
        GridView entries = home.findViewById(R.id.gridview);
        // The grid's entries load after the screen opens, so the test waits for two of them.
        assertTrue(app.runUntil(() -> entries.getAdapter().getCount() == 2, 5000));
        assertEquals("营销资讯", ((TextView) entries.getAdapter().getView(1, null, entries).findViewById(R.id.type_item_text)).getText().toString());
        // Clicks position 1 with no item view.
        entries.performItemClick(null, 1, 1);
        assertTrue(app.runUntilFront(WebViewActivity.class, 5000).getIntent().getStringExtra("url").endsWith("/pages/news.html"));
        // Entry 0 opens MainBusinessActivity and finishes the home, while entry 1 only opens the
        // web page on top of it.
        entries.performItemClick(null, 0, 0);
        assertNotNull(app.runUntilFront(MainBusinessActivity.class, 5000));
        assertTrue(home.isFinishing());
    }

    @Test
    public void customerSystemFromHomeChecksIdentityAndPermission() throws Exception {
        // Changes the second server user before operationsHome logs in, so the login reply carries
        // the extra group and the csReturn and fieldUrl values.
        JSONObject user = app.server.data.getJSONArray("users").getJSONObject(1);
        user.getJSONArray("groupList").put(new JSONObject().put("groupId", "G4").put("group", "后台支持人员"));
        user.put("csReturn", "Y").put("fieldUrl", "LOCAL_BUSINESS_APP");
        MainActivity main = operationsHome();
        ImageView service = main.findViewById(R.id.common_right_title_image);
        // The title icon's drawable changes to the reminder-dot resource once the home has the
        // user's data, so the test waits for that resource id.
        assertTrue(app.runUntil(() -> shadowOf(service.getDrawable()).getCreatedFromResId() == R.drawable.custom_service_remind_dot, 5000));
        assertEquals(View.VISIBLE, service.getVisibility());
        service.performClick();
        CustomerSystemActivity system = app.runUntilFront(CustomerSystemActivity.class, 5000);
        // Opening the customer system finishes the home.
        assertTrue(main.isFinishing());

        system.findViewById(R.id.rl_custom_service_relativelayout).performClick();
        assertTrue(app.runUntilFront(WebViewActivity.class, 5000).getIntent().getStringExtra("url").endsWith("/pages/customservice.html"));
        // field management: the BOSS code check (1321), then the permission check (1323)
        system.findViewById(R.id.ll_return_business_home).performClick();
        assertNotNull(app.runUntilFront(MainBusinessActivity.class, 5000));
        // Reaching MainBusinessActivity also finishes the customer system screen.
        assertTrue(system.isFinishing());
    }

    @Test
    public void roleSwitchToMarketingShowsTheNoticePopup() throws Exception {
        // The notice is limited to the role YX02, so it only appears after switching to that role.
        app.server.data.getJSONObject("notice").put("roles", new JSONArray().put("YX02"));
        MainActivity main = operationsHome();
        App.getPreferences().putString(PrefKeys.checkMainBusinessGuideFlagKey, PrefKeys.checkMainBusinessGuideFlagKey);
        // the home's role switch; the marketing home then asks for the notice of its role
        main.findViewById(R.id.common_right_title_text).performClick();
        Dialog roles = ShadowDialog.getLatestDialog();
        GridView grid = roles.findViewById(R.id.custom_dialog_role_gridview);
        assertEquals(2, grid.getAdapter().getCount());
        // Position 1 is picked with its own view from the adapter, so the grid's click listener
        // gets a real child view.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        roles.findViewById(R.id.custom_dialog_ok_button).performClick();
        assertEquals("刷新数据营销人员", ShadowToast.getTextOfLatestToast());
        assertNotNull(app.runUntilFront(MainBusinessActivity.class, 5000));
        assertTrue(main.isFinishing());
        // The popup comes after the marketing home has requested its notice, so the test waits for
        // it.
        assertTrue(app.runUntil(() -> notice() != null, 5000));
        Dialog notice = notice();
        assertTrue(shadowOf((WebView) notice.findViewById(R.id.wv_basewebview)).getLastLoadedUrl().endsWith("/pages/notice.html"));
        // The countdown text is set after the popup shows, so the test waits for it to begin with
        // its label.
        assertTrue(app.runUntil(() -> ((TextView) notice.findViewById(R.id.tv_time_countdown)).getText().toString().startsWith("倒计时"), 3000));
        notice.findViewById(R.id.iv_cancel).performClick();
        assertTrue(!notice.isShowing());
    }

    /**
     * Scans every shown dialog, not just the latest one, because the role dialog and others are
     * also in that list; returns the first WebViewDialog or null.
     */
    private static Dialog notice() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof WebViewDialog) {
                return d;
            }
        }
        return null;
    }

    @Test
    public void busyServerShowsItsDialog() throws Exception {
        MainActivity main = operationsHome();
        // The busy flag is set after the home is open, so only the refresh request below sees it.
        app.server.data.put("busy", true);
        // pull to refresh asks for the user info again
        SwipeRefreshLayout refresh = main.findViewById(R.id.refreshLayout);
        // SwipeRefreshLayout keeps its listener in the private field mListener; reading it by
        // reflection lets the test call onRefresh as a swipe would. If the field is renamed,
        // getDeclaredField throws NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // (the first-login security prompt may be open under it)
        assertTrue(app.runUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_message_textview) != null
                && "当前使用人数过多，请稍后重试！".equals(((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.custom_dialog_message_textview)).getText().toString()), 5000));
    }
}
