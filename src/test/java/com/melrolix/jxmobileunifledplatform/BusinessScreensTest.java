/*
 * Drives the logged-in marketing user through the screens reached from MainBusinessActivity under
 * Robolectric, asserting on views, started intents, dialogs, popups, toasts and logs. Many tests
 * first edit app.server.data, and they do it before the screen that reads the data is started,
 * because screens fetch when they are created or resumed. The finders and tappers come from
 * BusinessTestBase: home() logs in and waits for the floors, and login() alone is used where a
 * screen is started directly. Replies arrive asynchronously, so every check that depends on them
 * waits through app.runUntil or app.runUntilFront with a timeout.
 */
package com.melrolix.jxmobileunifledplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.melrolix.jxmobileunifledplatform.base.ui.LoginActivity;
import com.melrolix.jxmobileunifledplatform.base.ui.UnifledYXAPPActivity;
import com.melrolix.jxmobileunifledplatform.base.ui.VersionActivity;
import com.melrolix.jxmobileunifledplatform.base.ui.WebViewActivity;
import com.melrolix.jxmobileunifledplatform.commonmenu.CustomMenuActivity;
import com.melrolix.jxmobileunifledplatform.commonmenu.MenuActionListener;
import com.melrolix.jxmobileunifledplatform.constants.ApiConfig;
import com.melrolix.jxmobileunifledplatform.constants.JsonKeys;
import com.melrolix.jxmobileunifledplatform.constants.PrefKeys;
import com.melrolix.jxmobileunifledplatform.mainbusiness.data.MenuCache;
import com.melrolix.jxmobileunifledplatform.mainbusiness.ui.BanliActivity;
import com.melrolix.jxmobileunifledplatform.mainbusiness.ui.CurrentRoleChangeActivity;
import com.melrolix.jxmobileunifledplatform.mainbusiness.ui.MainBusinessActivity;
import com.melrolix.jxmobileunifledplatform.mainbusiness.ui.MainTemplateActivity;
import com.melrolix.jxmobileunifledplatform.mainbusiness.ui.SettingActivity;
import com.melrolix.jxmobileunifledplatform.utils.DatabaseHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collections;

import javax.imageio.ImageIO;

/** The screens the marketing home opens: drawer and settings, 办理, floors, menus, roles, routing. */
@RunWith(RobolectricTestRunner.class)
public class BusinessScreensTest extends BusinessTestBase {

    /**
     * Opens the drawer from the head image and checks its badges and dots, the QR code page and
     * the settings screen. It then logs out: the confirm dialog starts the home again carrying the
     * finish2LoginByExit marker, and that intent must be handed to the home before it forwards to
     * login and the token is cleared.
     */
    @Test
    public void drawerShowsCountsAndDotsAndItsSettingsLogOut() throws Exception {
        MainBusinessActivity home = home();
        home.findViewById(R.id.main_title_head_image).performClick();
        View drawer = home.findViewById(R.id.start_drawer);
        // grid badges (1309) and list dots (1308) by menu id
        assertEquals("3", ((TextView) holding(find(drawer, "订单"), R.id.drawer_gridview_item_num_notice)).getText().toString());
        // Both cases come from the same drawer list: the dot under 在线客服 is shown and the dot under
        // 消息中心 is not.
        assertEquals(View.VISIBLE, holding(find(drawer, "在线客服"), R.id.drawer_notice_image).getVisibility());
        assertEquals(View.GONE, holding(find(drawer, "消息中心"), R.id.drawer_notice_image).getVisibility());
        drawer.findViewById(R.id.drawer_header_erweima_image).performClick();
        // The QR icon opens a web page, not a native screen; only the path suffix is checked
        // because the host comes from ApiConfig.
        assertTrue(app.runUntilFront(WebViewActivity.class, 5000).getIntent().getStringExtra("url").endsWith("/pages/qrcode.html"));
        tap(drawer, "设置");
        SettingActivity setting = app.runUntilFront(SettingActivity.class, 5000);
        // The role text is the role name of the logged-in user with the 当前： prefix in front.
        assertEquals("当前：店员", text(setting, R.id.text_role));
        setting.findViewById(R.id.version_layout).performClick();
        assertNotNull(app.runUntilFront(VersionActivity.class, 5000));
        // logout: back to the home with its marker, which hands over to login
        setting.findViewById(R.id.exit_login_button).performClick();
        dialogWith("是否退出登录！").findViewById(R.id.custom_dialog_ok_button).performClick();
        // The exit confirmation does not open login itself; it starts an activity whose extras
        // carry the marker, and the test reads that intent from the application's queue of started
        // activities.
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("finish2LoginByExit", back.getStringExtra("intentParams"));
        // The intent is delivered to the running home through onNewIntent rather than as a fresh
        // start, and only then does the home hand over to LoginActivity.
        newIntent(home, back);
        assertNotNull(app.runUntilFront(LoginActivity.class, 5000));
        // Logging out leaves the stored token as the empty string, not null.
        assertEquals("", App.getJwtToken());
    }

    /**
     * Walks the avatar flow (gallery pick, crop, upload) and then confirms the default-role
     * dialog.
     */
    @Test
    public void settingsUploadACroppedAvatarAndPickTheDefaultRole() throws Exception {
        login();
        SettingActivity setting = app.start(SettingActivity.class, new Intent());
        setting.findViewById(R.id.setting_userHead_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.photo_dialog_gallery_button).performClick();
        // The gallery request is taken from the activity shadow and its result is fed back by
        // hand; that result makes the screen issue the crop request.
        Intent pick = shadowOf(setting).getNextStartedActivityForResult().intent;
        shadowOf(setting).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        Intent crop = shadowOf(setting).getNextStartedActivityForResult().intent;
        // The crop request names its target file in the output extra. No crop app runs here, so
        // the test writes a 150x150 JPEG to that file itself.
        File cropped = new File(((Uri) crop.getParcelableExtra("output")).getPath());
        ImageIO.write(new BufferedImage(150, 150, BufferedImage.TYPE_INT_RGB), "jpg", cropped);
        // RESULT_OK comes with no data intent, so the screen must read the image from the output
        // file it chose, not from the result.
        shadowOf(setting).receiveResult(crop, Activity.RESULT_OK, null);
        // The local path of the cropped file ends up under the head-URL preference key; the long
        // wait covers the upload round trip.
        assertTrue(app.runUntil(() -> cropped.getAbsolutePath().equals(App.getPreferences().getString2(PrefKeys.getUserHeadUrlKey())), 10000));
        // The server-side user now has an iconURL under /files/, which shows the file reached the
        // server and was not only saved locally.
        assertTrue(app.server.data.getJSONArray("users").getJSONObject(0).getString("iconURL").startsWith("/files/"));
        setting.findViewById(R.id.role_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_ok_button).performClick();
        // Confirming the role dialog toasts 刷新数据 joined directly to the role name.
        assertEquals("刷新数据店员", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Opens 办理 from the home menu pager, checks the left category list, the right section headers
     * and the item grid, then opens an item whose url and title are passed to the web page.
     */
    @Test
    public void banliListsTheCatalogueAndOpensAnItem() throws Exception {
        MainBusinessActivity home = home();
        tap(home.findViewById(R.id.home_yewu_viewpager), "办理");
        BanliActivity banli = app.runUntilFront(BanliActivity.class, 5000);
        // The catalogue arrives asynchronously, so the test waits for one known item before
        // asserting on the lists.
        assertTrue(app.runUntil(() -> find(banli, "宽带办理") != null, 10000));
        assertNotNull(find(banli.findViewById(R.id.banli_left_listview), "号卡"));
        assertNotNull(find(banli.findViewById(R.id.banli_right_recyclerView), "家庭"));
        tap(banli.findViewById(R.id.banli_right_gridView), "套餐变更");
        WebViewActivity page = app.runUntilFront(WebViewActivity.class, 5000);
        assertTrue(page.getIntent().getStringExtra("url").endsWith("/pages/package.html"));
        assertEquals("套餐变更", page.getIntent().getStringExtra("title"));
    }

    /** The 分享有礼 floor's "more" page, with the floor's link set to link. */
    private MainTemplateActivity floorMore(String link) throws Exception {
        // In the test data the 分享有礼 floor is columnDetails[1].huihIndexCopywriters[0] of the
        // default template. loadMore is set to LOCAL_TEMPLATE_MORE so that its more link opens
        // MainTemplateActivity, which the last line waits for. These edits are made before home()
        // so that the home loads the changed floor.
        JSONObject floor = app.server.data.getJSONObject("templates").getJSONObject("default").getJSONArray("columnDetails")
                .getJSONObject(1).getJSONArray("huihIndexCopywriters").getJSONObject(0).put("loadMore", "LOCAL_TEMPLATE_MORE");
        // The first picture's link is the one the more page shares and counts, so every caller
        // controls it through the link argument.
        floor.getJSONArray("copywriterPicList").getJSONObject(0).put("link", link);
        MainBusinessActivity home = home();
        // holding climbs from the floor's title to the nearest container that also has a more
        // layout, so the click lands on this floor's button and not on another floor's.
        holding(find(home.findViewById(R.id.home_recyclerview), "分享有礼"), R.id.template_more_layout).performClick();
        return app.runUntilFront(MainTemplateActivity.class, 5000);
    }

    /** The share count the stand-in server keeps for a link. */
    private String shareCount(String link) {
        try {
            // The request is sent without a type, unlike the call that records a share in the next
            // test, and the count is read from the first dataList entry.
            return app.call("1311", "13800000001", new JSONObject().put("url", link)).getJSONArray("dataList").getJSONObject(0).getString("shareNumber");
        } catch (Exception e) {
            // Checked exceptions are rewrapped as unchecked so that the method can be called
            // inside the runUntil lambdas.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Seeds one earlier share, opens the floor's more page and checks its counts, then shares. The
     * shared fields must carry the link and icon resolved against the base URL, the share error
     * must be sent back to the page through JavaScript, and the count must read 2 once the page
     * resumes.
     */
    @Test
    public void floorMoreShowsShareAndReadCountsAndSharesTheFloorsLink() throws Exception {
        // The icon is a relative path; the shared imageUrl is expected to have
        // ApiConfig.getBaseUrl() in front of it.
        app.server.data.getJSONObject("share").put("shareIconUrl", "/files/gift.png");
        // shared once before: the count shows only once the floor's share info has arrived
        app.call("1311", "13800000001", new JSONObject().put("url", "/pages/promo.html").put("type", "Wechat"));
        MainTemplateActivity more = floorMore("/pages/promo.html");
        // The 1 comes from the share seeded above; 阅读数 stays at 0 because no read is ever
        // recorded.
        assertTrue(app.runUntil(() -> find(more, "分享数:1") != null, 10000));
        assertNotNull(find(more, "阅读数:0"));
        more.findViewById(R.id.template_share_image).performClick();
        View wechat = dialogWith("朋友圈").findViewById(R.id.tv_weixin_share);
        wechat.performClick();
        // no WeChat client here: the ShareSDK stand-in logs what it was given and reports the error
        String shared = ShadowLog.getLogsForTag("ShareSDK").get(0).msg;
        // Both the relative link and the relative icon come out absolute, joined to the base URL.
        for (String field : new String[]{"title=分享有礼", "text=办业务，赢好礼", "url=" + ApiConfig.getBaseUrl() + "/pages/promo.html", "imageUrl=" + ApiConfig.getBaseUrl() + "/files/gift.png"}) {
            assertTrue(shared, shared.contains(field));
        }
        // The listener keeps the page's web view in its wv field; reflection reads it so the test
        // can see what was loaded into it.
        WebView page = ReflectionHelpers.getField(shadowOf(wechat).getOnClickListener(), "wv");
        // The failure reaches the page as a shareLouceng call whose single-quoted argument is JSON
        // with status fail and the platform error text.
        assertEquals("javascript:shareLouceng('{\"status\":\"fail\",\"data\":\"Wechat 平台：分享错误\"}')", shadowOf(page).getLastLoadedUrl());
        // the share is counted, and shows when the page comes back
        assertTrue(app.runUntil(() -> "2".equals(shareCount("/pages/promo.html")), 10000));
        // The counts are fetched again in onResume, so resuming the page by hand makes it show the
        // new number.
        new Instrumentation().callActivityOnResume(more);
        assertTrue(app.runUntil(() -> find(more, "分享数:2") != null, 10000));
    }

    /**
     * With a blank link, tapping share only toasts 分享链接为空: no share dialog opens and nothing is
     * logged under the share tag.
     */
    @Test
    public void floorWithoutShareLinkSharesNothing() throws Exception {
        // a blank link: the server's share info for it has an empty share URL
        MainTemplateActivity more = floorMore(" ");
        // The share image is waited for before the click because it may appear only after the
        // share info has loaded.
        assertTrue(app.runUntil(() -> more.findViewById(R.id.template_share_image) != null, 10000));
        more.findViewById(R.id.template_share_image).performClick();
        assertTrue(app.runUntil(() -> "分享链接为空".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The result is null because no showing dialog holds 朋友圈, meaning the share dialog never
        // opened.
        assertEquals(null, dialogWith("朋友圈"));
        assertTrue(ShadowLog.getLogsForTag("ShareSDK").isEmpty());
    }

    /**
     * In edit mode, adds three catalogue items, moves one, removes one and saves. It then checks
     * the home grid and opens a chosen menu from the edit list.
     */
    @Test
    public void editMenusAddDragRemoveSaveAndOpen() throws Exception {
        MainBusinessActivity home = home();
        // the screen reads the task on top when it starts and stops, as a device reports it
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // The edit screen itself is named as the top task, which keeps it away from the
        // leave-and-return path that editMenusGoHomeAfterThirtySecondsAway triggers with a
        // launcher on top.
        task.topActivity = new ComponentName(home, CustomMenuActivity.class);
        shadowOf((ActivityManager) home.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        tap(home.findViewById(R.id.home_yewu_viewpager), "更多");
        CustomMenuActivity edit = app.runUntilFront(CustomMenuActivity.class, 5000);
        RecyclerView catalogue = edit.findViewById(R.id.custom_menu_choserecylerview);
        assertTrue(app.runUntil(() -> find(catalogue, "宽带办理") != null, 10000));
        // The add button turns on edit mode; in that mode, tapping a catalogue item adds it to the
        // chosen list.
        edit.findViewById(R.id.custom_menu_add_iv).performClick();
        tap(catalogue, "宽带办理");
        tap(catalogue, "营销资讯");
        tap(catalogue, "办理");
        RecyclerView mine = edit.findViewById(R.id.custom_menu_reculerview);
        ((MenuActionListener) edit).onItemMove(1, 0);
        // A condition that is never true just runs the loopers for 200 ms, so that the move's
        // adapter updates settle before the next tap.
        app.runUntil(() -> false, 200);
        // Tapping a chosen item while in edit mode takes it back out of the chosen list.
        tap(mine, "办理");
        // After saving, a tap on a chosen item opens its page instead of editing it, as the last
        // step checks.
        edit.findViewById(R.id.custom_menu_setting).performClick();
        // saved: the home shows its first four menus, then the chosen ones in their order
        new Instrumentation().callActivityOnResume(home);
        assertTrue(app.runUntil(() -> find(home.findViewById(R.id.home_yewu_viewpager), "宽带办理") != null, 10000));
        // The pager's first page is a GridView, and its adapter count covers every cell on that
        // page.
        GridView grid = (GridView) ((ViewPager) home.findViewById(R.id.home_yewu_viewpager)).getChildAt(0);
        assertEquals(7, grid.getAdapter().getCount());
        // Cell 4 is the first chosen menu, right after the home's first four, so the move above
        // put 营销资讯 there.
        assertEquals("营销资讯", ((TextView) grid.getChildAt(4).findViewById(R.id.home_gridview_item_textview)).getText().toString());
        tap(mine, "营销资讯");
        assertTrue(app.runUntilFront(WebViewActivity.class, 5000).getIntent().getStringExtra("url").endsWith("/pages/news.html"));
    }

    /**
     * While the catalogue request fails, opening the edit screen must leave the saved menu JSON in
     * jx_jsoncache exactly as it was written.
     */
    @Test
    public void savedMenusStayWhenTheCatalogueFailsToLoad() throws Exception {
        login();
        app.server.data.getJSONObject("menus").remove("103"); // 标签列表载不到
        String saved = "[{\"menuTitle\":\"宽带办理\"}]";
        // Writes the saved menus for the logged-in number before the screen starts, so the screen
        // sees an existing cache entry.
        new MenuCache(RuntimeEnvironment.getApplication()).saveJson("13800000001", saved, "0", "0");
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), CustomMenuActivity.class);
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        CustomMenuActivity edit = app.start(CustomMenuActivity.class, new Intent());
        // Gives the failing request a second to come back, and any write time to happen, before
        // the table is read.
        app.runUntil(() -> false, 1000);
        // The cache table is read directly rather than through MenuCache, so the stored content is
        // compared exactly as written.
        Cursor row = DatabaseHelper.getInstance(edit).getReadableDatabase().rawQuery(
                "select jsoncontent from jx_jsoncache where jsonKey=?", new String[]{JsonKeys.mainDaohangCustomKey});
        assertTrue(row.moveToNext());
        // The content is stored as a blob, decoded here with the platform charset, and must equal
        // the saved string.
        assertEquals(saved, new String(row.getBlob(0)));
        row.close();
    }

    /**
     * With a launcher as the top task, an edit screen that has been stopped for more than thirty
     * seconds restarts into MainBusinessActivity and finishes itself.
     */
    @Test
    public void editMenusGoHomeAfterThirtySecondsAway() throws Exception {
        login();
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName("com.android.launcher", "Launcher");
        shadowOf(am).setTasks(Collections.singletonList(task));
        // Built through Robolectric rather than app.start so that its lifecycle can be stepped by
        // hand.
        ActivityController<CustomMenuActivity> edit = Robolectric.buildActivity(CustomMenuActivity.class).setup();
        edit.pause().stop();
        // The test sleeps 30500 ms of real time rather than advancing the looper clock, which
        // passes the thirty-second limit by half a second.
        Thread.sleep(30500);
        edit.restart().start();
        assertEquals(MainBusinessActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(edit.get().isFinishing());
    }

    /**
     * Adds a second marketing role and an operations group, then checks the options in the role
     * popup. It switches to 店长 and expects the home to show it after resuming, and finally applies
     * for a role, which ends on the register page.
     */
    @Test
    public void pickTheCurrentRoleOrApplyForOne() throws Exception {
        app.server.data.getJSONArray("users").getJSONObject(0).getJSONArray("roles")
                .put(new JSONObject().put("groupName", "营销人员").put("roleName", "店长").put("roleCode", "YX02").put("groupId", "G1"));
        app.server.data.getJSONArray("users").getJSONObject(0).getJSONArray("groupList").put(new JSONObject().put("groupId", "G2").put("group", "运营管理人员"));
        MainBusinessActivity home = home();
        home.findViewById(R.id.main_change_role_image).performClick();
        // The role menu is a PopupWindow, so it is found through the application shadow rather
        // than among the dialogs.
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // two marketing roles and the operations group: 切换角色 and 运营管理, no 后台支持
        assertEquals(View.VISIBLE, pop.findViewById(R.id.main_pop_layout2).getVisibility());
        assertEquals(View.GONE, pop.findViewById(R.id.main_pop_layout3).getVisibility());
        pop.findViewById(R.id.main_pop_layout1).performClick();
        CurrentRoleChangeActivity roles = app.runUntilFront(CurrentRoleChangeActivity.class, 5000);
        tap(roles, "店长");
        roles.findViewById(R.id.ok_button).performClick();
        assertEquals("店长", ShadowToast.getTextOfLatestToast());
        new Instrumentation().callActivityOnResume(home);
        // The home shows the new role only after onResume reads it again.
        assertTrue(app.runUntil(() -> "店长".equals(text(home, R.id.main_title_businessname_text)), 5000));
        // The role screen is still alive after ok, so its add layout can still be clicked.
        roles.findViewById(R.id.add_layout).performClick();
        UnifledYXAPPActivity apply = app.runUntilFront(UnifledYXAPPActivity.class, 5000);
        tap(apply, "营销人员");
        apply.findViewById(R.id.goto_register_button).performClick();
        assertTrue(app.runUntilFront(WebViewActivity.class, 5000).getIntent().getStringExtra("url").endsWith("/pages/register.html"));
    }

    @Test
    public void roleScreensOpenWithoutRoles() throws Exception {
        App.setOrgRoles(null); // 后台没给组织角色
        CurrentRoleChangeActivity roles = app.start(CurrentRoleChangeActivity.class, new Intent());
        assertEquals(0, ((ListView) roles.findViewById(R.id.listview)).getCount());
        assertEquals("", text(app.start(SettingActivity.class, new Intent()), R.id.text_role));
    }

    /**
     * Menus are routed three ways. A page url opens WebViewActivity with the menu's title, id and
     * isShow. 公告 shows the not-a-marketer dialog, whose ok opens register. LOCAL_UNIFIED_APP runs
     * identity check 1321 and then opens the user's fieldUrl.
     */
    @Test
    public void menusRouteByKeywordOrOpenTheirPage() throws Exception {
        // The user's fieldUrl is the page the identity check leads to; the user object is kept so
        // that its bossCode can be changed later.
        JSONObject user = app.server.data.getJSONArray("users").getJSONObject(0).put("fieldUrl", "/pages/field.html");
        app.server.data.getJSONObject("menus").getJSONObject("100").getJSONObject("default").getJSONArray("items")
                .put(new JSONObject().put("menu", new JSONObject().put("id", "m7").put("name", "现场管理").put("url", "LOCAL_UNIFIED_APP").put("isShow", "1")));
        MainBusinessActivity home = home();
        View menus = home.findViewById(R.id.home_yewu_viewpager);
        tap(menus, "营销资讯");
        Intent page = app.runUntilFront(WebViewActivity.class, 5000).getIntent();
        assertTrue(page.getStringExtra("url").endsWith("/pages/news.html"));
        assertEquals("营销资讯", page.getStringExtra("title"));
        assertEquals("m2", page.getStringExtra("menuId"));
        assertEquals("1", page.getStringExtra("isShow"));
        tap(menus, "公告");
        dialogWith("您不是营销人员，无法办理业务，请先注册为营销人员或者切换为营销人员角色。").findViewById(R.id.custom_dialog_ok_button).performClick();
        assertTrue(app.runUntilFront(WebViewActivity.class, 5000).getIntent().getStringExtra("url").endsWith("/pages/register.html"));
        // identity check (1321) with the boss code, then the page it names; a wrong code is refused
        tap(menus, "现场管理");
        // app.front is polled because the page opens only after the identity reply comes back, not
        // at the tap.
        assertTrue(app.runUntil(() -> app.front instanceof WebViewActivity && app.front.getIntent().getStringExtra("url").endsWith("/pages/field.html"), 5000));
        // Changing the server user's boss code makes the same check fail with the 工号不符 dialog
        // instead of opening the page.
        user.put("bossCode", "B9999");
        tap(menus, "现场管理");
        assertTrue(app.runUntil(() -> dialogWith("身份校验失败，工号不符") != null, 5000));
    }
}
