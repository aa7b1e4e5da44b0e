/*
 * Drives the logged-in operations home through the AppRunner rule. Each test logs in with a stored
 * account, starts LoginActivity and waits for MainActivity to come to the front, then reads its
 * views and preferences. home() must run first, because the main field is only set there and
 * text() and rows() read from it. The tests cover the welcome line, the task banner and the
 * first-run guide mask, and the menu groups that fill the home and app lists and open a
 * WebViewActivity. The last test shows that the saved menus are kept apart by role code.
 */
package com.melrolix.jxmobileunifledplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrolix.jxmobileunifledplatform.base.cache.MainBusinessCache;
import com.melrolix.jxmobileunifledplatform.base.cache.MenuCache;
import com.melrolix.jxmobileunifledplatform.base.cache.MenuDataReader;
import com.melrolix.jxmobileunifledplatform.base.entity.MenuEntity;
import com.melrolix.jxmobileunifledplatform.base.ui.LoginActivity;
import com.melrolix.jxmobileunifledplatform.base.ui.MainActivity;
import com.melrolix.jxmobileunifledplatform.base.ui.WebViewActivity;
import com.melrolix.jxmobileunifledplatform.constants.ApiConfig;
import com.melrolix.jxmobileunifledplatform.constants.JsonKeys;
import com.melrolix.jxmobileunifledplatform.constants.PrefKeys;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home and app tabs of the operations home (运营管理人员); the role switch is in RoleHomesTest. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {
    /**
     * The rule supplies the fake server, the starting of activities and the looper-driven waits
     * (runUntil, runUntilFront) that every test here uses.
     */
    @Rule
    public final AppRunner app = new AppRunner();
    /**
     * Null until home() sets it.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // A stored login makes LoginActivity go straight to the role home instead of stopping on
        // its form.
        app.loggedInAs("13800000002");
    }

    private void home() throws Exception {
        app.start(LoginActivity.class, new Intent());
        main = app.runUntilFront(MainActivity.class, 15000);
        assertNotNull(main);
        // While this flag is set, a tap on the msg tab opens the unlock screen instead of
        // switching (see MainTabsTest). Clearing it lets the tab clicks below switch directly.
        App.getPreferences().putBoolean(App.getInstance().getNeedToCheckKey(), false);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Joins the group title of each attached row with a trailing comma, so two groups give "A,B,".
     * A missing list or one with no children gives "", so a runUntil on the expected string keeps
     * polling instead of failing.
     */
    private String rows(int listId) {
        RecyclerView list = main.findViewById(listId);
        StringBuilder s = new StringBuilder();
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            s.append(((TextView) list.getChildAt(i).findViewById(R.id.home_menu_group_title)).getText()).append(',');
        }
        return s.toString();
    }

    /** the first-run guide's mask over the window */
    private View guide() {
        // The guide mask is added on top of the window's decor view, so only its last child is
        // checked.
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        View last = decor.getChildAt(decor.getChildCount() - 1);
        // The mask is matched by its simple class name rather than by type.
        return last.getClass().getSimpleName().equals("MaskView") ? last : null;
    }

    @Test
    public void welcomeTaskBannerAndFirstRunGuide() throws Exception {
        home();
        // The banner and the guide both arrive asynchronously, so both are polled together.
        assertTrue(app.runUntil(() -> "报表审核".equals(text(R.id.home_msg_title_text)) && guide() != null, 5000));
        assertEquals("欢迎您，13800000002", text(R.id.common_left_back_title_text));
        // the guide steps go on with each tap and are remembered when done
        guide().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        // The second tap ends the guide, so it has two steps.
        guide().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(null, guide());
        // When the guide is done, its flag key is saved with the key itself as the value.
        assertEquals(PrefKeys.checkMainHomeGuideFlagKey, App.getPreferences().getString2(PrefKeys.checkMainHomeGuideFlagKey));

        // Tapping the status image collapses the task layout.
        main.findViewById(R.id.home_msg_status_image).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.task_layout).getVisibility());
        // Load-more switches to the msg tab directly, because home() cleared the check flag.
        main.findViewById(R.id.home_gonggao_load_more_text).performClick();
        assertEquals("msg", main.getTabHost().getCurrentTabTag());
    }

    @Test
    public void menuContentFillsHomeOfAFirstLoginAndAppTab() throws Exception {
        home();
        // The expected order of the groups is the order the menu content gives them.
        assertTrue(app.runUntil(() -> "号卡业务,家庭业务,".equals(rows(R.id.home_recyclerview)), 5000));
        main.findViewById(R.id.main_tab_app_layout).performClick();
        assertTrue(app.runUntil(() -> "统一营销,".equals(rows(R.id.app_recyclerview)), 5000));
        main.findViewById(R.id.main_tab_home_layout).performClick();
        assertTrue(app.runUntil(() -> "号卡业务,家庭业务,".equals(rows(R.id.home_recyclerview)), 5000));

        ((RecyclerView) main.findViewById(R.id.home_recyclerview)).getChildAt(1).performClick();
        WebViewActivity page = app.runUntilFront(WebViewActivity.class, 5000);
        assertTrue(page.getIntent().getStringExtra("url").endsWith("/pages/broadband.html"));
    }

    @Test
    public void menuCacheIsKeptPerRole() throws Exception {
        // The role code is set before anything is saved, so the caches below are written under
        // YY01.
        App.setRoleCode("YY01");
        // Wraps the 1303 answer in the success and resdata envelope the cache reads, asking for
        // menu code 111.
        JSONObject reply = new JSONObject().put("status", "success").put("resdata", app.call("1303", "13800000002",
                new JSONObject().put("mobile", "13800000002").put("menucode", "111")));
        // Saved as the menu content, which MenuDataReader then reads back per group.
        new MainBusinessCache(ctx()).saveJson(reply.toString(), JsonKeys.menuContentKey, "");
        MenuCache custom = new MenuCache(ctx());
        assertEquals("[号卡业务, 家庭业务]", titles(new MenuDataReader(ctx()).getGroupMenus("13800000002", JsonKeys.mainBanliKey, ApiConfig.serviceCode111)));
        // the user's list is matched against the app groups and drops titles the menu no longer has
        custom.saveMenu("13800000002", "其他,统一营销,", "", "");
        assertEquals("[统一营销]", titles(custom.loadMenu("13800000002")));
        // After the role switch, the custom menu is absent and the group menus read empty, so both
        // caches are keyed by role.
        App.setRoleCode("YY02");
        assertTrue(!custom.hasMenu("13800000002"));
        assertEquals("[]", titles(new MenuDataReader(ctx()).getGroupMenus("13800000002", JsonKeys.mainBanliKey, ApiConfig.serviceCode111)));
    }

    private static android.app.Application ctx() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }

    /**
     * Returns the titles in List.toString form, e.g. "[号卡业务, 家庭业务]".
     */
    private static String titles(java.util.List<MenuEntity> menus) {
        java.util.List<String> t = new java.util.ArrayList<>();
        for (MenuEntity m : menus) {
            t.add(m.getMenuTitle());
        }
        return t.toString();
    }
}
