/*
 * Exercises the marketing home screen, MainBusinessActivity, against data held by the test server;
 * most tests edit app.server.data before opening the home, so the change shows in what the screen
 * loads. Helpers from BusinessTestBase open the home and find texts, views and dialogs, while app,
 * from AppRunner, idles the looper and builds each activity the app starts. The last two tests
 * build adapters on a bare Activity and check their views without the server.
 */
package com.melrolix.jxmobileunifledplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;
import com.melrolix.jxmobileunifledplatform.base.ui.LoginActivity;
import com.melrolix.jxmobileunifledplatform.base.ui.ValidatePwdActivity;
import com.melrolix.jxmobileunifledplatform.base.ui.WebViewActivity;
import com.melrolix.jxmobileunifledplatform.mainbusiness.adapter.DrawerAdapter;
import com.melrolix.jxmobileunifledplatform.mainbusiness.adapter.DrawerAdapter2;
import com.melrolix.jxmobileunifledplatform.mainbusiness.data.TemplateAdapter;
import com.melrolix.jxmobileunifledplatform.mainbusiness.entity.DrawerEntity;
import com.melrolix.jxmobileunifledplatform.mainbusiness.entity.TemplateEntity;
import com.melrolix.jxmobileunifledplatform.mainbusiness.ui.MainBusinessActivity;
import com.melrolix.jxmobileunifledplatform.view.WebViewDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The marketing home: dashboard, role popup and scan, first-run guide, lock and rights checks. */
@RunWith(RobolectricTestRunner.class)
public class BusinessHomeTest extends BusinessTestBase {
    @Test
    public void dashboardShowsTheUsersHome() throws Exception {
        // The second task gets a link before the home loads, so its carousel page has a page to
        // open later.
        app.server.data.getJSONObject("tasks").getJSONObject("default").getJSONArray("messageList").getJSONObject(1).put("linkURL", "/pages/order.html");
        MainBusinessActivity home = home();
        // The title shows the phone and role name that the server returns for the signed-in user.
        assertEquals("13800000001", text(home, R.id.main_title_mobile_text));
        assertEquals("店员", text(home, R.id.main_title_businessname_text));
        assertEquals("本月发展量排名", text(home, R.id.main_top_name_text1));
        assertEquals("860", text(home, R.id.main_top_num_text2));
        // menus of the role, then 更多; the task carousel turns every 4 s; one floor per group
        for (String menu : new String[]{"办理", "营销资讯", "扫一扫", "公告", "更多"}) {
            // Passing menu as the message names any menu that is missing from the pager.
            assertNotNull(menu, find(home.findViewById(R.id.home_yewu_viewpager), menu));
        }
        // The title is read once, and the turn of the carousel is detected as any change in it
        // within 6 s.
        String task = text(home, R.id.main_task_title_textview);
        assertTrue(app.runUntil(() -> !task.equals(text(home, R.id.main_task_title_textview)), 6000));
        // The default data gives three floors, and one of them shows the share campaign.
        assertEquals(3, ((RecyclerView) home.findViewById(R.id.home_recyclerview)).getAdapter().getItemCount());
        assertNotNull(find(home, "分享有礼"));
        // The first top card opens the ranking page in WebViewActivity.
        home.findViewById(R.id.main_top_layout1).performClick();
        assertTrue(app.runUntilFront(WebViewActivity.class, 5000).getIntent().getStringExtra("url").endsWith("/pages/rank.html"));
        // the carousel's second task opens its own link
        ViewPager tasks = home.findViewById(R.id.viewPager);
        ((View) tasks.getAdapter().instantiateItem(tasks, 1)).performClick();
        // front is by now the WebViewActivity the task page started, and its url extra is checked
        // for up to 5 s.
        assertTrue(app.runUntil(() -> app.front.getIntent().getStringExtra("url").endsWith("/pages/order.html"), 5000));
        // pull to refresh reloads the role, with its boss code
        SwipeRefreshLayout refresh = home.findViewById(R.id.refreshLayout);
        // The refresh listener is a private field, so it is read by reflection and onRefresh is
        // called without a swipe gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // Waits up to 10 s for the boss code that the reloaded role brings.
        assertTrue(app.runUntil(() -> "B1001".equals(text(home, R.id.main_title_businessid_text)), 10000));
        // the avatar opens the drawer; one back closes it, then back asks for a second press
        home.findViewById(R.id.main_title_head_image).performClick();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // the drawer slides as the screen is drawn
        assertTrue(app.runUntil(() -> { drawer.computeScroll(); return drawer.isDrawerOpen(Gravity.START); }, 5000));
        // The first back key goes to the open drawer and closes it instead of leaving the screen.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(app.runUntil(() -> { drawer.computeScroll(); return !drawer.isDrawerOpen(Gravity.START); }, 5000));
        // With the drawer shut, back only shows the press-again toast and the activity stays open.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
    }

    @Test
    public void roleSwitchPopupOffersWhatTheRolesAllowAndScans() throws Exception {
        MainBusinessActivity home = home();
        home.findViewById(R.id.main_change_role_image).performClick();
        // The popup is read from Robolectric's record of the latest shown PopupWindow.
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // one marketing role, no operations or support group: only 扫一扫
        assertEquals(View.GONE, pop.findViewById(R.id.main_pop_layout1).getVisibility());
        assertEquals(View.GONE, pop.findViewById(R.id.main_pop_layout2).getVisibility());
        assertEquals(View.GONE, pop.findViewById(R.id.main_pop_layout3).getVisibility());
        // Scan starts CaptureActivity for a result, which the test answers with receiveResult
        // instead of running the scanner.
        pop.findViewById(R.id.main_pop_layout_scan).performClick();
        assertEquals(CaptureActivity.class.getName(), shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());
        shadowOf(home).receiveResult(new Intent(home, CaptureActivity.class), Activity.RESULT_OK, new Intent().putExtra("barcodeInfo", "8800123"));
        // A scanned code that is not a web address is shown in a dialog, while the http address
        // that follows opens in WebViewActivity.
        assertNotNull(dialogWith("您扫描的内容为：8800123"));
        String page = "http://127.0.0.1:" + app.server.getHttpPort() + "/pages/card.html";
        shadowOf(home).receiveResult(new Intent(home, CaptureActivity.class), Activity.RESULT_OK, new Intent().putExtra("barcodeInfo", page));
        assertEquals(page, app.runUntilFront(WebViewActivity.class, 5000).getIntent().getStringExtra("url"));
    }

    @Test
    public void firstRunGuideThenPromoAndNotice() throws Exception {
        // Adds YX01 to the notice's roles so that the notice is offered to this home.
        app.server.data.getJSONObject("notice").getJSONArray("roles").put("YX01");
        MainBusinessActivity home = home();
        // The guide is two MaskView steps laid over the decor view; each is the decor's last
        // child, and a tap-up on it moves on.
        for (int step = 0; step < 2; step++) {
            ViewGroup decor = (ViewGroup) home.getWindow().getDecorView();
            View mask = decor.getChildAt(decor.getChildCount() - 1);
            assertEquals("MaskView", mask.getClass().getSimpleName());
            mask.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        }
        // After the guide, both the promo dialog and the notice WebViewDialog must be showing
        // within 10 s.
        assertTrue(app.runUntil(() -> dialogWith("立即报名") != null
                && ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof WebViewDialog), 10000));
        WebViewDialog notice = (WebViewDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof WebViewDialog).findFirst().get();
        assertTrue(shadowOf((WebView) notice.findViewById(R.id.wv_basewebview)).getLastLoadedUrl().endsWith("/pages/notice.html"));
        // The promo's sign-up button opens the promo page.
        tap(dialogWith("立即报名"), "立即报名");
        assertTrue(app.runUntilFront(WebViewActivity.class, 5000).getIntent().getStringExtra("url").endsWith("/pages/promo.html"));
    }

    @Test
    public void tapsAskForTheUnlockFirst() throws Exception {
        MainBusinessActivity home = home();
        // Arms the check after the home is open; no pattern is saved in this test, and the guarded
        // tap asks for the login password.
        App.getPreferences().putBoolean(App.getInstance().getNeedToCheckKey(), true);
        tap(home.findViewById(R.id.home_yewu_viewpager), "营销资讯");
        assertNotNull(app.runUntilFront(ValidatePwdActivity.class, 5000));
    }

    @Test
    public void enteringWithoutTheRightsSendsBackToLogin() throws Exception {
        login();
        // the server no longer grants the role the home enters with
        app.server.data.getJSONArray("users").getJSONObject(0).getJSONArray("roles").getJSONObject(0).put("roleCode", "YX09");
        // Started directly after the role was changed; the rights are rechecked on entry, and the
        // refusal comes as a dialog within 10 s.
        app.start(MainBusinessActivity.class, new Intent());
        assertTrue(app.runUntil(() -> dialogWith("您没有进入现场管理的权限") != null, 10000));
        // Confirming the refusal leads back to LoginActivity.
        dialogWith("您没有进入现场管理的权限").findViewById(R.id.custom_dialog_ok_button).performClick();
        assertNotNull(app.runUntilFront(LoginActivity.class, 5000));
    }

    @Test
    public void menusPageEightAtATime() throws Exception {
        // Adds four menus, x5 to x8, to role 100's default items before the home loads.
        JSONArray items = app.server.data.getJSONObject("menus").getJSONObject("100").getJSONObject("default").getJSONArray("items");
        for (int i = 5; i <= 8; i++) {
            items.put(new JSONObject().put("menu", new JSONObject().put("id", "x" + i).put("name", "菜单" + i).put("url", "/pages/news.html")));
        }
        MainBusinessActivity home = home();
        ViewPager pager = home.findViewById(R.id.home_yewu_viewpager);
        // The asserts expect nine cells in all, split eight and one, so the pager has two pages.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(8, ((GridView) pager.getChildAt(0)).getAdapter().getCount());
        assertEquals(1, ((GridView) pager.getChildAt(1)).getAdapter().getCount());
        // With two pages, the page indicator is visible.
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_yewu_viewpager_indicate).getVisibility());
    }

    @Test
    public void floorTypesOneToSevenHaveTheirOwnLayout() {
        // A bare Activity is enough as a context for the adapter.
        Activity a = Robolectric.setupActivity(Activity.class);
        List<TemplateEntity> floors = new ArrayList<>();
        // Types 1 to 8, where the expected names show that type 8 has no layout of its own and
        // gets EmptyTemplate.
        for (int type = 1; type <= 8; type++) {
            TemplateEntity t = new TemplateEntity();
            t.setTemplateType(type);
            t.setAdvertiseEntityList(new ArrayList<>());
            t.setGoodsEntityList(new ArrayList<>());
            floors.add(t);
        }
        TemplateAdapter adapter = new TemplateAdapter(a, floors, false);
        RecyclerView list = new RecyclerView(a);
        list.setLayoutManager(new LinearLayoutManager(a));
        String[] holders = {"TemplateImageText", "TemplateFourImage", "TemplateShare", "TemplateFourAd", "TemplateTwoAd", "AdvertiseTemplate", "GoodsTemplate", "EmptyTemplate"};
        for (int i = 0; i < floors.size(); i++) {
            // createViewHolder and bindViewHolder are RecyclerView.Adapter's public entry points
            // around onCreateViewHolder and onBindViewHolder; each holder's class name is compared
            // with the expected name plus Holder.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            assertEquals(holders[i] + "Holder", holder.getClass().getSimpleName());
        }
    }

    @Test
    public void drawerBadgesCapAtNinetyNineAndDotsNeedY() {
        Activity a = Robolectric.setupActivity(Activity.class);
        List<DrawerEntity> cells = new ArrayList<>();
        // Four counts: 12 is shown as is, 150 is capped to 99+, and 0 and a non-number hide the
        // badge.
        for (String num : new String[]{"12", "150", "0", "x"}) {
            DrawerEntity d = new DrawerEntity();
            d.setDrawerNum(num);
            // Only the first cell is marked Y, so the list adapter's dot is expected only there.
            d.setDrawerNoticeStatus(num.equals("12") ? "Y" : "N");
            cells.add(d);
        }
        DrawerAdapter grid = new DrawerAdapter(a, cells);
        DrawerAdapter2 list = new DrawerAdapter2(a, cells);
        String[] badges = {"12", "99+", null, null};
        for (int i = 0; i < cells.size(); i++) {
            // A null convertView and parent make getView inflate a fresh row each time.
            TextView badge = grid.getView(i, null, null).findViewById(R.id.drawer_gridview_item_num_notice);
            // A hidden badge is INVISIBLE and keeps its space, while the list's dot is GONE.
            assertEquals(badges[i] == null ? View.INVISIBLE : View.VISIBLE, badge.getVisibility());
            if (badges[i] != null) {
                assertEquals(badges[i], badge.getText().toString());
            }
            assertEquals(i == 0 ? View.VISIBLE : View.GONE, list.getView(i, null, null).findViewById(R.id.drawer_notice_image).getVisibility());
        }
    }
}
