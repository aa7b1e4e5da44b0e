/*
 * Drives the logged-in home to its message tab and checks what the tab's WebView receives: the
 * URL, a token header, a user-agent suffix, a page call that fills the title bar's "more" menu,
 * and links that leave the page. setUp logs in before every test, then each test calls messageTab
 * with its start screen before reading the WebView through Robolectric's shadow. The two blacklist
 * tests change the server's config first, so the config the app receives decides whether the page
 * loads.
 */
package com.melrolix.jxmobileunifledplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.melrolix.jxmobileunifledplatform.base.ui.LoginActivity;
import com.melrolix.jxmobileunifledplatform.base.ui.MainActivity;
import com.melrolix.jxmobileunifledplatform.base.ui.WebViewActivity;
import com.melrolix.jxmobileunifledplatform.base.ui.WelcomeActivity;
import com.melrolix.jxmobileunifledplatform.constants.ApiConfig;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The message tab of the operations home: the message-centre page, its links and its "more" menu. */
@RunWith(RobolectricTestRunner.class)
public class MessageTabTest {
    @Rule
    public final AppRunner app = new AppRunner();
    /**
     * Set by messageTab; tests read it only after that call, since it is null until then.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        app.loggedInAs("13800000002");
    }

    /**
     * Starts the given screen, waits for MainActivity to come to the front, then taps the message
     * tab and waits for the tab's WebView to exist. Blacklist tests pass WelcomeActivity and the
     * page test passes LoginActivity.
     */
    private void messageTab(Class<? extends android.app.Activity> start) throws Exception {
        app.start(start, new Intent(Intent.ACTION_MAIN));
        main = app.runUntilFront(MainActivity.class, 20000);
        assertNotNull(main);
        App.getPreferences().putBoolean(App.getInstance().getNeedToCheckKey(), false);
        main.findViewById(R.id.main_tab_msg_layout).performClick();
        // The result is not asserted; the tests look the view up again and fail there if it never
        // appeared.
        app.runUntil(() -> main.findViewById(R.id.webview) != null, 5000);
    }

    @Test
    public void messagePageWithTokenLinksAndMoreMenu() throws Exception {
        messageTab(LoginActivity.class);
        WebView page = main.findViewById(R.id.webview);
        assertEquals(ApiConfig.getMessageTypeUrl(), shadowOf(page).getLastLoadedUrl());
        // The header must equal the app's JWT token and the next line requires that token to be
        // non-empty, so two empty values cannot pass this check.
        assertEquals(App.getJwtToken(), shadowOf(page).getLastAdditionalHttpHeaders().get("x-uniapp-token"));
        assertTrue(App.getJwtToken().length() > 0);
        assertTrue(page.getSettings().getUserAgentString().endsWith(" JXUNIAPP/1.0"));

        // the page fills the "more" menu; a tap runs the page's function
        app.exec(page, "{\"action\":\"moreMenu\",\"callback\":\"cb\",\"parameter\":[{\"menuName\":\"全部已读\",\"menuAction\":\"readAll\"}]}");
        View more = main.findViewById(R.id.common_right_title_image);
        // The menu button stays hidden until the page has sent its menu, so the test waits for it
        // to become visible.
        assertTrue(app.runUntil(() -> more.getVisibility() == View.VISIBLE, 3000));
        more.performClick();
        // The menu's list sits in the most recent popup window that the application has shown.
        RecyclerView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.webview_recyclerview);
        app.runUntil(() -> menu.getChildCount() == 1, 3000);
        menu.getChildAt(0).performClick();
        // Tapping the entry loads the entry's menuAction as a JavaScript call with no arguments.
        assertEquals("javascript:readAll()", shadowOf(page).getLastLoadedUrl());

        // other links open in the web container
        String news = ApiConfig.getBaseUrl() + "/pages/news.html";
        // Calling the WebViewClient directly acts as a link tap inside the page; a page under the
        // base URL opens WebViewActivity with the address in its "url" extra.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, news);
        assertEquals(news, app.runUntilFront(WebViewActivity.class, 5000).getIntent().getStringExtra("url"));
    }

    @Test
    public void blacklistedMessagePageIsRefused() throws Exception {
        // Config with blackSw "0" and a blackName list that names the message page makes the tab
        // refuse it.
        app.server.data.getJSONObject("config").put("blackSw", "0").put("blackName", new JSONArray().put("message.html"));
        messageTab(WelcomeActivity.class);
        assertEquals("非示例公司域名下的链接不支持打开！", ShadowToast.getTextOfLatestToast());
        // Refusal shows the toast and loads nothing, so the last loaded URL stays null.
        assertNull(shadowOf((WebView) main.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void configWithoutBlacklistClearsTheEarlierOne() throws Exception {
        App.getPreferences().putString("blackList", "[\"message.html\"]"); // 上次配置留下的黑名单
        // This config leaves out blackName, and the page must still load despite the list kept in
        // preferences from the previous config.
        app.server.data.getJSONObject("config").put("blackSw", "0").remove("blackName");
        messageTab(WelcomeActivity.class);
        assertEquals(ApiConfig.getMessageTypeUrl(), shadowOf((WebView) main.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
