package com.melrolix.jxmobileunifledplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.melrolix.jxmobileunifledplatform.base.ui.GuideActivity;
import com.melrolix.jxmobileunifledplatform.base.ui.LoginActivity;
import com.melrolix.jxmobileunifledplatform.base.ui.WebViewActivity;
import com.melrolix.jxmobileunifledplatform.base.ui.WelcomeActivity;
import com.melrolix.jxmobileunifledplatform.constants.ApiConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: launcher → config from the server → guide (first start) → login. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public final AppRunner app = new AppRunner();

    @Test
    public void startsThroughGuideToLogin() throws Exception {
        app.start(WelcomeActivity.class, new Intent(Intent.ACTION_MAIN));
        GuideActivity guide = app.runUntilFront(GuideActivity.class, 15000);
        assertNotNull(guide);
        // the bundled database was not copied (its target name is hidden here): no version is kept, the next start copies again
        assertEquals(0, App.getPreferences().getInt2("versionCodeForUpdateDB"));
        guide.findViewById(R.id.tiaoguo_text).performClick();
        assertNotNull(app.runUntilFront(LoginActivity.class, 15000));
        // the server's config is applied: its ptype switches the scheme
        assertEquals("http", ApiConfig.getScheme());
        // a later start skips the guide
        app.start(WelcomeActivity.class, new Intent(Intent.ACTION_MAIN));
        assertTrue(app.runUntilFront(GuideActivity.class, 15000).isFinishing());
        assertNotNull(app.runUntilFront(LoginActivity.class, 5000));
    }

    @Test
    public void maintenanceFlagOpensNoticePage() throws Exception {
        app.server.data.getJSONObject("config").put("health", "1");
        app.start(WelcomeActivity.class, new Intent(Intent.ACTION_MAIN));
        WebViewActivity notice = app.runUntilFront(WebViewActivity.class, 15000);
        assertNotNull(notice);
        assertTrue(notice.getIntent().getStringExtra("noticeurl").endsWith("/pages/notice.html"));
    }
}
