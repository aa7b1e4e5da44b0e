/*
 * Tests the web container and its page actions. Each test feeds JSON calls into a WebViewActivity
 * through the AppRunner rule, then checks what the WebView is asked to load, which views change
 * and which screens come to front. page opens the container on a path under ApiConfig's base URL,
 * home logs in through LoginActivity to MainActivity, and exec waits until the WebView loads a URL
 * with a given prefix, usually a javascript: callback. Robolectric's WebView keeps no history of
 * its own, so tests push history entries themselves before checking back navigation. Further
 * checks cover token headers, role, device and network reads, menus, full screen, log upload,
 * screenshots, and calls that must run nothing.
 */
package com.melrolix.jxmobileunifledplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melrolix.jxmobileunifledplatform.base.ui.LoginActivity;
import com.melrolix.jxmobileunifledplatform.base.ui.MainActivity;
import com.melrolix.jxmobileunifledplatform.base.ui.WebViewActivity;
import com.melrolix.jxmobileunifledplatform.constants.ApiConfig;
import com.melrolix.jxmobileunifledplatform.constants.PrefKeys;
import com.melrolix.jxmobileunifledplatform.mainbusiness.ui.MainBusinessActivity;
import com.melrolix.jxmobileunifledplatform.utils.LogManager;
import com.melrolix.library.jsinterface.utils.ImageUtils;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;

/** The web container and the page plugins, each reached by a page's YHXXJSInterface.exec call. */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {
    @Rule
    public final AppRunner app = new AppRunner();

    /**
     * Passes the full URL in the url extra. Tests then read what was loaded, and with which
     * headers, through the shadow WebView.
     */
    private WebViewActivity page(String path) {
        return app.start(WebViewActivity.class, new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("url", ApiConfig.getBaseUrl() + path));
    }

    private static WebView web(WebViewActivity page) {
        return (WebView) page.findViewById(R.id.web_webview);
    }

    /** A page's window.YHXXJSInterface.exec(call); returns the URL the WebView is then asked to load, once it starts with expect. */
    private String exec(WebViewActivity page, String call, String expect) throws Exception {
        WebView webView = web(page);
        app.exec(webView, call);
        // String.valueOf turns a still-null last URL into "null", so startsWith can be called
        // before anything loads. The wait is capped at 8000 ms.
        app.runUntil(() -> String.valueOf(shadowOf(webView).getLastLoadedUrl()).startsWith(expect), 8000);
        return shadowOf(webView).getLastLoadedUrl();
    }

    /**
     * Takes the first view showing the text and climbs to the nearest ancestor with a click
     * listener, because the text sits on a child while the listener may sit on its row. Returns
     * null when no view has the text, or the topmost view reached when no ancestor listens.
     */
    private static View viewWithText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        View v = found.isEmpty() ? null : found.get(0);
        while (v != null && !v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        return v;
    }

    /**
     * Marks the phone as logged in and starts LoginActivity, which must reach MainActivity within
     * 20000 ms. It then clears the app-lock check before returning the home screen.
     */
    private MainActivity home(String phone) throws Exception {
        app.loggedInAs(phone);
        app.start(LoginActivity.class, new Intent());
        MainActivity home = app.runUntilFront(MainActivity.class, 20000);
        assertNotNull(home);
        // 应用锁已验证过
        App.getPreferences().putBoolean(App.getInstance().getNeedToCheckKey(), false);
        return home;
    }

    /**
     * Opens the log row from the settings tab, then checks the title, the visible header, the
     * loaded trouble page, and that the app's JWT went along as x-uniapp-token.
     */
    @Test
    public void settingsRowOpensPageWithTitleBackAndClose() throws Exception {
        MainActivity home = home("13800000002");
        home.findViewById(R.id.main_tab_setting_layout).performClick();
        app.runUntil(() -> home.findViewById(R.id.log_layout) != null, 5000);
        home.findViewById(R.id.log_layout).performClick();
        WebViewActivity page = app.runUntilFront(WebViewActivity.class, 5000);
        assertNotNull(page);
        WebView webView = web(page);
        assertEquals("终端信息采集", ((TextView) page.findViewById(R.id.common_center_title_textview)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.web_title_bar).getVisibility());
        assertTrue(shadowOf(webView).getLastLoadedUrl().endsWith("/pages/trouble.html"));
        assertEquals(App.getJwtToken(), shadowOf(webView).getLastAdditionalHttpHeaders().get("x-uniapp-token"));
        // 页内链接同样带 token 头
        String next = ApiConfig.getBaseUrl() + "/pages/news.html";
        // A true result means the container loaded the same-host link itself, with its headers;
        // the last loaded URL becomes that link.
        assertTrue(webView.getWebViewClient().shouldOverrideUrlLoading(webView, next));
        assertEquals(next, shadowOf(webView).getLastLoadedUrl());
        // 站外链接不经这里加载，token 头不外送
        assertTrue(!webView.getWebViewClient().shouldOverrideUrlLoading(webView, "http://elsewhere.invalid/a.html"));
        assertEquals(next, shadowOf(webView).getLastLoadedUrl());
        // Two history entries make going back possible, so the back button calls goBack once and
        // leaves the page open, while the close button finishes it.
        shadowOf(webView).pushEntryToHistory(shadowOf(webView).getLastLoadedUrl());
        shadowOf(webView).pushEntryToHistory(next);
        page.findViewById(R.id.common_back_button).performClick();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertTrue(!page.isFinishing());
        page.findViewById(R.id.common_left_close_button).performClick();
        assertTrue(page.isFinishing());
    }

    /**
     * Uses the fifth server user (index 4) with esopShowHead turned off. Login must land straight
     * on a WebViewActivity with no title bar, and back with no history finishes it.
     */
    @Test
    public void rolePageWithoutHeaderClosesOnBack() throws Exception {
        JSONObject user = app.server.data.getJSONArray("users").getJSONObject(4);
        user.put("esopShowHead", false);
        app.loggedInAs(user.getString("phone"));
        app.start(LoginActivity.class, new Intent());
        WebViewActivity page = app.runUntilFront(WebViewActivity.class, 20000);
        assertNotNull(page);
        assertEquals(View.GONE, page.findViewById(R.id.web_title_bar).getVisibility());
        assertTrue(shadowOf(web(page)).getLastLoadedUrl().endsWith("/pages/esop.html"));
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void pageClosesGoesBackAndOpensLogin() throws Exception {
        WebViewActivity page = page("/pages/news.html");
        WebView webView = web(page);
        // 页面已从 news 跳到 goods（Robolectric 的 WebView 不自记历史）
        shadowOf(webView).pushEntryToHistory(shadowOf(webView).getLastLoadedUrl());
        shadowOf(webView).pushEntryToHistory(ApiConfig.getBaseUrl() + "/pages/goods.html");
        // With two history entries, the first goback goes back once and keeps the page; the second
        // goback finishes it.
        app.exec(webView, "{\"action\":\"goback\"}");
        assertTrue(app.runUntil(() -> shadowOf(webView).getGoBackInvocations() == 1, 3000));
        assertTrue(!page.isFinishing());
        app.exec(webView, "{\"action\":\"goback\"}");
        assertTrue(app.runUntil(page::isFinishing, 3000));
        WebViewActivity other = page("/pages/ad.html");
        // closeWeb finishes the page directly, with no history step. login from another page
        // brings LoginActivity to front.
        app.exec(web(other), "{\"action\":\"closeWeb\"}");
        assertTrue(app.runUntil(other::isFinishing, 3000));
        app.exec(web(page("/pages/welcome.html")), "{\"action\":\"login\"}");
        assertNotNull(app.runUntilFront(LoginActivity.class, 5000));
    }

    @Test
    public void changeRootReturnsToNativeHome() throws Exception {
        home("13800000002");
        WebViewActivity page = page("/pages/report.html");
        // From a page opened above the home screen, changeRootVC brings MainActivity back to front
        // and finishes the page.
        app.exec(web(page), "{\"action\":\"changeRootVC\"}");
        assertNotNull(app.runUntilFront(MainActivity.class, 5000));
        assertTrue(page.isFinishing());
    }

    @Test
    public void exitLoginAsksThenLogsOut() throws Exception {
        app.loggedInAs("13800000002");
        WebViewActivity page = page("/pages/welcome.html");
        // Logging out asks first in a dialog. Confirming with its button opens login and leaves
        // getJwtToken returning an empty string.
        app.exec(web(page), "{\"action\":\"exitLoginOut\"}");
        assertTrue(app.runUntil(() -> ShadowDialog.getLatestDialog() != null, 3000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        viewWithText(dialog.getWindow().getDecorView(), "确定").performClick();
        assertNotNull(app.runUntilFront(LoginActivity.class, 5000));
        assertEquals("", App.getJwtToken());
    }

    @Test
    public void autoLoginGivesJwtToPageOrOpensBackUrl() throws Exception {
        app.loggedInAs("13800000001");
        WebViewActivity page = page("/pages/welcome.html");
        String back = ApiConfig.getBaseUrl() + "/pages/order.html";
        // With a backUrl on the base host, the page loads it with two headers: uniapp-jwt set to
        // App.getChannelId() and x-uniapp-token set to the JWT. A backUrl on another host gets no
        // x-uniapp-token, and with no backUrl the result goes to the callback.
        exec(page, "{\"action\":\"autoLogin\",\"parameter\":{\"appid\":\"a1\",\"backUrl\":\"" + back + "\"}}", back);
        assertEquals(back, shadowOf(web(page)).getLastLoadedUrl());
        assertEquals(App.getChannelId(), shadowOf(web(page)).getLastAdditionalHttpHeaders().get("uniapp-jwt"));
        assertEquals(App.getJwtToken(), shadowOf(web(page)).getLastAdditionalHttpHeaders().get("x-uniapp-token"));
        // 别的主机上的返回地址拿不到应用 token
        String away = "http://elsewhere.invalid/back.html";
        exec(page, "{\"action\":\"autoLogin\",\"parameter\":{\"appid\":\"a1\",\"backUrl\":\"" + away + "\"}}", away);
        assertEquals(null, shadowOf(web(page)).getLastAdditionalHttpHeaders().get("x-uniapp-token"));
        String js = exec(page, "{\"action\":\"autoLogin\",\"callback\":\"onJwt\",\"parameter\":{\"appid\":\"a1\"}}", "javascript:onJwt");
        assertTrue(js, js.startsWith("javascript:onJwt('{\"status\":\"success\",\"data\":{\"uniapp-jwt\":\""));
    }

    @Test
    public void pageReadsRoleDeviceAndNetwork() throws Exception {
        home("13800000002");
        // The role code is read from preferences that MainBusinessActivity writes, so the test
        // waits for the role list and then for the current-role key before asking.
        app.runUntil(() -> App.getOrgRoles() != null && App.getOrgRoles().size() > 0, 10000);
        // 切到营销角色首页：它记下当前角色
        app.start(MainBusinessActivity.class, new Intent());
        app.runUntil(() -> !App.getPreferences().getString2(PrefKeys.getCurrentRoleKey()).isEmpty(), 10000);
        WebViewActivity page = page("/pages/report.html");
        assertEquals("javascript:onRole('{\"data\":\"YX02\",\"status\":\"success\"}')",
                exec(page, "{\"action\":\"getCurrentRoleCode\",\"callback\":\"onRole\"}", "javascript:onRole"));
        // A dotted callback name such as app.onDevice is accepted. The device and network checks
        // only look for a few fields in the callback text.
        String device = exec(page, "{\"action\":\"deviceInfo\",\"callback\":\"app.onDevice\"}", "javascript:app.onDevice");
        assertTrue(device, device.contains("\"model\":\"" + Build.MODEL + "\"") && device.contains("\"os\":\"Android\""));
        String net = exec(page, "{\"action\":\"networkStatus\",\"callback\":\"onNet\"}", "javascript:onNet");
        assertTrue(net, net.contains("\"isConnected\":\"1\""));
    }

    @Test
    public void pageFillsMoreMenuGoesFullScreenAndHidesHeader() throws Exception {
        WebViewActivity page = page("/pages/news.html");
        WebView webView = web(page);
        View more = page.findViewById(R.id.common_right_title_image);
        // The moreMenu call shows the header's more button. Picking the entry named 刷新 loads
        // "javascript:" + menuAction + "()", here javascript:reload(), and dismisses the popup.
        app.exec(webView, "{\"action\":\"moreMenu\",\"parameter\":[{\"menuName\":\"刷新\",\"menuAction\":\"reload\"}]}");
        assertTrue(app.runUntil(() -> more.getVisibility() == View.VISIBLE, 3000));
        more.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        app.runUntil(() -> viewWithText(popup.getContentView(), "刷新") != null, 3000);
        viewWithText(popup.getContentView(), "刷新").performClick();
        assertEquals("javascript:reload()", shadowOf(webView).getLastLoadedUrl());
        assertTrue(!popup.isShowing());

        app.exec(webView, "{\"action\":\"requestFullScreen\"}");
        // The flag only records the request. Landscape comes once the WebChromeClient is handed a
        // custom view below.
        assertTrue(app.runUntil(() -> page.requestFullScreen, 3000));
        // 页面的视频进入全屏：WebView 交出视频视图，退出时由回调收回
        WebChromeClient chrome = webView.getWebChromeClient();
        chrome.onShowCustomView(new View(page), chrome::onHideCustomView);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.getRequestedOrientation());
        app.exec(webView, "{\"action\":\"exitFullScreen\"}");
        // After exitFullScreen, the callback reference is cleared, the full-screen layout is
        // hidden and the orientation is back to unspecified.
        assertTrue(app.runUntil(() -> page.customViewCallback == null, 3000));
        assertEquals(View.GONE, page.findViewById(R.id.web_fullscreen_layout).getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, page.getRequestedOrientation());

        // hiddenNativeWidget takes a view's resource name under the android key; here that name is
        // web_title_bar.
        app.exec(webView, "{\"action\":\"hiddenNativeWidget\",\"parameter\":{\"android\":\"web_title_bar\"}}");
        assertTrue(app.runUntil(() -> page.findViewById(R.id.web_title_bar).getVisibility() == View.GONE, 3000));
    }

    @Test
    public void pageUploadsErrorLogsAndGetsKeptScreenshot() throws Exception {
        ApiConfig.setScheme("http"); // 启动配置（1000 的 ptype）所选
        app.loggedInAs("13800000002");
        // 点开截屏缩略图时 ScreenshotHandler 留下的截图（那一段见 FeedbackUpdateTest）
        String shot = ImageUtils.bitmapToBase64(Bitmap.createBitmap(40, 80, Bitmap.Config.ARGB_8888));
        // The screenshot is kept through App.setSessionId, and getScreenshot must return exactly
        // this Base64 text from a 40×80 bitmap.
        App.setSessionId(shot);
        WebViewActivity page = page("/pages/feedback.html");
        LogManager log = new LogManager(page);
        log.writeLogAsync(new HashMap<String, String>(), "1301", "网络错误", "HttpStatusCode=500", "{}");
        // Waiting for a .log file in logDir makes sure the asynchronous write reached disk before
        // upLoadLog runs.
        assertTrue(app.runUntil(() -> log.logDir.listFiles(LOGS).length > 0, 5000));
        assertEquals("javascript:onLog('{\"status\":\"success\",\"data\":\"success\"}')",
                exec(page, "{\"action\":\"upLoadLog\",\"callback\":\"onLog\"}", "javascript:onLog"));
        // 服务端收下后，已上传的日志删掉
        assertEquals(0, log.logDir.listFiles(LOGS).length);

        String call = "{\"action\":\"getScreenshot\",\"callback\":\"onShot\"}";
        assertEquals("javascript:onShot('{\"status\":\"success\",\"data\":\"" + shot + "\"}')", exec(page, call, "javascript:onShot"));
        // 交出后清空：再取得到 fail
        web(page).loadUrl("about:blank");
        assertEquals("javascript:onShot('{\"status\":\"fail\",\"data\":\"\"}')", exec(page, call, "javascript:onShot"));
    }

    /**
     * Selects log files in logDir by their .log suffix.
     */
    private static final FilenameFilter LOGS = (dir, name) -> name.endsWith(".log");

    @Test
    public void unknownActionOrBadCallbackNameRunsNothing() throws Exception {
        WebViewActivity page = page("/pages/news.html");
        String loaded = shadowOf(web(page)).getLastLoadedUrl();
        // Neither call may load anything: the first names an action with no plugin, the second a
        // callback holding a quote, parentheses and semicolons.
        app.exec(web(page), "{\"action\":\"noSuchAction\",\"callback\":\"cb\"}");
        app.exec(web(page), "{\"action\":\"deviceInfo\",\"callback\":\"cb');alert(1);//\"}");
        // A runUntil whose condition is always false just lets queued work run for 500 ms before
        // the last URL is compared.
        app.runUntil(() -> false, 500);
        assertEquals(loaded, shadowOf(web(page)).getLastLoadedUrl());
        assertTrue(!page.isFinishing());
    }
}
