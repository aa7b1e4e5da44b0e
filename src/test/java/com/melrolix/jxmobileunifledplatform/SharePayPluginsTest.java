/*
 * Opens WebViewActivity on a page from the local test server and, in each test, sends the page's
 * bridge calls with app.exec as JSON strings naming an action, an optional callback and its
 * parameters. Results come back in two forms: JavaScript callback URLs loaded into the WebView,
 * which call() waits for, or toasts and saved files. shareSheetSharesAndSaves first uploads the
 * PNG with uploadedImage so the share call has a URL to fetch.
 */
package com.melrolix.jxmobileunifledplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;

import com.melrolix.jxmobileunifledplatform.base.ui.WebViewActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;
import java.util.Scanner;

/** Share, save-image and payment plugins called from a page (ShareSDK, Alipay and WeChat stand-ins). */
@RunWith(RobolectricTestRunner.class)
public class SharePayPluginsTest {
    // 1×1 PNG
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";
    @Rule
    public final AppRunner app = new AppRunner();
    /**
     * The WebView of the screen opened in setUp.
     */
    private WebView webView;

    @Before
    public void setUp() throws Exception {
        String page = "http://127.0.0.1:" + app.server.getHttpPort() + "/pages/promo.html";
        webView = app.start(WebViewActivity.class, new Intent().putExtra("url", page)).findViewById(R.id.web_webview);
    }

    /** Runs the page's call until the page's callback fn is called; returns the callback URL. */
    private String call(String json, String fn) throws Exception {
        app.exec(webView, json);
        // String.valueOf turns a null last URL into "null", so the check does not throw before
        // anything has loaded; if the wait ends without a match, whatever URL was last loaded is
        // returned.
        app.runUntil(() -> String.valueOf(shadowOf(webView).getLastLoadedUrl()).startsWith("javascript:" + fn), 10000);
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** An image a page shows, uploaded to the stand-in server; returns its URL. */
    private String uploadedImage() throws Exception {
        // Builds a multipart body by hand with boundary "b" and one part named patrolFile that
        // holds the decoded PNG.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + app.server.getHttpPort() + "/upload/voice").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b");
        c.getOutputStream().write("--b\r\nContent-Disposition: form-data; name=\"patrolFile\"; filename=\"a.png\"\r\n\r\n".getBytes("UTF-8"));
        c.getOutputStream().write(Base64.getDecoder().decode(PNG));
        c.getOutputStream().write("\r\n--b--\r\n".getBytes("UTF-8"));
        // The "\\A" delimiter makes next() return the whole response, which is parsed for its
        // "url" field.
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(in.next()).getString("url");
        }
    }

    @Test
    public void shareSheetSharesAndSaves() throws Exception {
        // The share sheet opens as a dialog only after the image URL has been handled, so the test
        // waits for it.
        app.exec(webView, "{\"action\":\"shareImg\",\"callback\":\"onShare\",\"parameter\":{\"imageUrl\":\"" + uploadedImage() + "\"}}");
        app.runUntil(() -> ShadowDialog.getLatestDialog() != null, 5000);
        Dialog sheet = ShadowDialog.getLatestDialog();
        // no WeChat client here: the share stand-in reports the error
        sheet.findViewById(R.id.tv_weixin_share).performClick();
        // Without a WeChat client the callback gets status fail with the share error text.
        assertEquals("javascript:onShare('{\"status\":\"fail\",\"data\":\"Wechat 平台：分享错误\"}')", shadowOf(webView).getLastLoadedUrl());
        sheet.findViewById(R.id.ll_savelocal_share).performClick();
        app.runUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
        assertEquals("图片已保存至huiBuy/imgs/  文件夹", ShadowToast.getTextOfLatestToast());
        // Saving from the sheet leaves exactly one file in huiBuy/imgs.
        assertEquals(1, new File(Environment.getExternalStorageDirectory(), "huiBuy/imgs").list().length);
    }

    @Test
    public void saveImgStoresBase64Image() throws Exception {
        // saveImg takes base64 image data and the file name to save it under.
        app.exec(webView, "{\"action\":\"saveImg\",\"parameter\":{\"image\":\"" + PNG + "\",\"imageName\":\"a.jpg\"}}");
        app.runUntil(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
        assertEquals("图片已保存至huiBuy/imgs/  文件夹", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "huiBuy/imgs/a.jpg").length() > 0);
    }

    @Test
    public void alipayAnswersUnpaid() throws Exception {
        String url = call("{\"action\":\"aliPay\",\"callback\":\"onPay\",\"parameter\":{\"payInfo\":\"app_id=1&biz_content=x\"}}", "onPay");
        // The callback's status is success, and the payment result's memo and resultStatus are
        // nested in its data.
        assertEquals("javascript:onPay('{\"status\":\"success\",\"data\":{\"memo\":\"用户中途取消\",\"resultStatus\":\"6001\"}}')", url);
    }

    @Test
    public void alipayEmptyOrderFails() throws Exception {
        String url = call("{\"action\":\"aliPay\",\"callback\":\"onPay\",\"parameter\":{\"payInfo\":\"\"}}", "onPay");
        // An empty payInfo fails: the callback gets the same message that the toast shows after
        // its prefix.
        assertEquals("javascript:onPay('{\"status\":\"fail\",\"data\":\"订单信息为空，请重新确认\"}')", url);
        assertEquals("Native接口层异常：订单信息为空，请重新确认", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wechatPayWithoutWechat() throws Exception {
        app.exec(webView, "{\"action\":\"wxPay\",\"callback\":\"onPay\",\"parameter\":{\"appid\":\"wx1\",\"prepayid\":\"p1\"}}");
        app.runUntil(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
        // Without WeChat the app answers with a toast; this test does not wait for any callback.
        assertEquals("您未安装微信,无法使用微信支付！", ShadowToast.getTextOfLatestToast());
    }
}
