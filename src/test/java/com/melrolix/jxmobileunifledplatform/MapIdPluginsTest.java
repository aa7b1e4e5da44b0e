/*
 * Calls the page plugins for maps, location and ID capture through the app.exec bridge on a
 * WebViewActivity loaded from the fake server. Results come back to the page as
 * javascript:callback('json') URLs, which are read from the WebView shadow's last loaded URL. The
 * device side is faked through Robolectric shadows: a last-known GPS fix, an installed package,
 * and an activity result or dialog button in place of the other app or the user.
 */
package com.melrolix.jxmobileunifledplatform;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;

import com.melrolix.jxmobileunifledplatform.base.ui.WebViewActivity;
import com.melrolix.jxmobileunifledplatform.common.Constants;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Map, location and real-name ID capture plugins called from a page. */
@RunWith(RobolectricTestRunner.class)
public class MapIdPluginsTest {
    @Rule
    public final AppRunner app = new AppRunner();
    private WebViewActivity page;
    private WebView webView;

    @Before
    public void setUp() throws Exception {
        // The page is served by the fake server's HTTP port on the loopback address.
        String url = "http://127.0.0.1:" + app.server.getHttpPort() + "/pages/field.html";
        page = app.start(WebViewActivity.class, new Intent().putExtra("url", url));
        webView = page.findViewById(R.id.web_webview);
    }

    private String lastUrl() {
        // String.valueOf turns a null URL into "null", so the startsWith checks can poll before
        // anything has loaded.
        return String.valueOf(shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void baiduMapAbsentToasts() throws Exception {
        // No map app is installed in the shadow package manager, so the plugin can only show its
        // toast.
        app.exec(webView, "{\"action\":\"baiduMap\",\"parameter\":{\"AppScheme\":\"baidumap://map/direction\",\"AppUrl\":\"?destination=x\"}}");
        app.runUntil(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
        assertEquals("未检测到百度地图客户端，请先下载安装", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void positionMapSendsFix() throws Exception {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(28.68);
        fix.setLongitude(115.86);
        fix.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Activity.LOCATION_SERVICE);
        // The shadow LocationManager hands this fix back as the last known GPS location.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        app.exec(webView, "{\"action\":\"positionMap\",\"callback\":\"onFix\"}");
        app.runUntil(() -> lastUrl().startsWith("javascript:onFix"), 5000);
        // The fix's latitude and longitude come back unchanged in the success data.
        assertEquals("javascript:onFix('{\"status\":\"success\",\"data\":{\"latitude\":28.68,\"longitude\":115.86}}')", lastUrl());
    }

    @Test
    public void positionMapFailsWithoutFix() throws Exception {
        app.exec(webView, "{\"action\":\"positionMap\",\"callback\":\"onFix\"}");
        // With no fix, the plugin reports fail only after its own wait, hence the 20 s limit.
        app.runUntil(() -> lastUrl().startsWith("javascript:onFix"), 20000);
        assertEquals("javascript:onFix('{\"status\":\"fail\"}')", lastUrl());
    }

    @Test
    public void idCaptureThrough10085App() throws Exception {
        PackageInfo cm10085 = new PackageInfo();
        cm10085.packageName = "com.asiainfo.cm10085";
        // Installing a package under this name makes the plugin launch that package's identity
        // activity instead of offering a download.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(cm10085);
        app.exec(webView, "{\"action\":\"nfc\",\"callback\":\"onId\",\"parameter\":{\"transactionID\":\"t1\",\"billId\":\"13800000001\"}}");
        // Runs the main-thread work the plugin posted before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent capture = shadowOf(page).getNextStartedActivity();
        assertEquals("com.asiainfo.cm10085.IdentityAuthenticationActivity", capture.getComponent().getClassName());
        // the 10085 app answers
        shadowOf(page).receiveResult(capture, Activity.RESULT_OK,
                new Intent().putExtra("result", true).putExtra("idCard", "{\"name\":\"张三\"}"));
        // The idCard JSON string is passed on as the data object, not as a string.
        assertEquals("javascript:onId('{\"status\":\"success\",\"data\":{\"name\":\"张三\"}}')", lastUrl());
    }

    @Test
    public void idCaptureOffersDownloadWhen10085Absent() throws Exception {
        // With the package absent, the plugin opens a dialog. Its positive button opens
        // Constants.shareUrl in a browser.
        app.exec(webView, "{\"action\":\"nfc\",\"callback\":\"onId\",\"parameter\":{}}");
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent browser = shadowOf(page).getNextStartedActivity();
        assertEquals(Constants.shareUrl, browser.getDataString());
    }
}
