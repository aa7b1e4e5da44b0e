/*
 * Runs HttpClientHelper against a JDK HttpServer on the loopback address, checking the form it
 * posts, the cookie it keeps and its resend after a dropped connection. The /api handler decodes
 * each body into a map and records it with the Cookie header. It then either closes without
 * answering while toDrop is positive, or replies 200 with a Set-Cookie and the text "ok " plus the
 * method. send starts one request and pumps the main looper until a callback sets the result or 10
 * s pass.
 */
package com.melrolix.library.okhttp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

// HttpClientHelper对本机HTTP服务：表单字段、Cookie保持、断线后重发一次（用普通Application，不走应用启动）
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpClientHelperTest {

    private HttpServer server;
    private String url;
    /**
     * Filled on the server's threads and read on the test thread, hence the copy-on-write lists.
     */
    private final List<Map<String, String>> forms = new CopyOnWriteArrayList<>();
    private final List<String> cookies = new CopyOnWriteArrayList<>();
    /**
     * Counts the requests still to be dropped. With toDrop at 1, the first request reads 1 and is
     * dropped, and the second reads 0 and is answered.
     */
    private final AtomicInteger toDrop = new AtomicInteger();
    private final Map<String, String> params = new HashMap<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from getAddress when url is
        // built.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int b; (b = in.read()) != -1; ) body.write(b);
            Map<String, String> form = new HashMap<>();
            for (String pair : body.toString("UTF-8").split("&")) {
                // Splitting at the first '=' only keeps a value containing '=' whole. The reqdata
                // JSON arrives URL-encoded and is decoded back before being compared with params.
                String[] kv = pair.split("=", 2);
                form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
            forms.add(form);
            // A request with no Cookie header is recorded as "null", which is how the first
            // request appears in the expected list.
            cookies.add(String.valueOf(exchange.getRequestHeaders().getFirst("Cookie")));
            if (toDrop.getAndDecrement() > 0) { // 不回答，直接断开连接
                exchange.close();
                return;
            }
            // Max-Age makes this a persistent cookie rather than a session cookie.
            exchange.getResponseHeaders().add("Set-Cookie", "sid=abc123; Max-Age=3600; Path=/");
            byte[] out = ("ok " + exchange.getRequestMethod()).getBytes("UTF-8");
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
        url = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/api";
        params.put("mobile", "13800000000");
        params.put("reqdata", "{\"mobile\":\"13800000000\"}");
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    // 与App.getHttpHelperWithConfig()相同：未配置时超时与encrypted均为0
    private static HttpClientHelper newHelper() {
        HttpClientHelper helper = new HttpClientHelper(RuntimeEnvironment.getApplication());
        helper.setTimeouts(0, 0, 0, 0);
        return helper;
    }

    // 返回"状态码 内容"及重试次数
    private String send(HttpClientHelper helper, int retries) throws InterruptedException {
        final String[] result = new String[1];
        final AtomicInteger retried = new AtomicInteger();
        helper.request(url, params, retries, new AsyncResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                result[0] = statusCode + " " + content;
            }

            @Override
            public void onFailure(Exception ex, String content) {
                result[0] = "failure";
            }

            @Override
            public void onRetry(Exception ex, String content) {
                retried.incrementAndGet();
            }
        });
        // Idles the main looper every 10 ms so callbacks delivered there can run. If nothing
        // arrives in 10 s, result stays null and reads "null".
        for (long end = System.currentTimeMillis() + 10000; result[0] == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result[0] + ", retries " + retried.get();
    }

    @Test
    public void postsFormFieldsAndKeepsServerCookie() throws Exception {
        assertEquals("200 ok POST, retries 0", send(newHelper(), 0));
        assertEquals(params, forms.get(0));
        send(newHelper(), 0); // 新的实例（应用重启）从持久化存储取回cookie
        // The first request carried no cookie, and the second, from a new helper, carried
        // sid=abc123.
        assertEquals("[null, sid=abc123]", cookies.toString());
    }

    @Test
    public void resendsOnceAfterDroppedConnection() throws Exception {
        toDrop.set(1);
        // The dropped first request triggers exactly one retry. The server sees two forms, and the
        // resent one equals the original params.
        assertEquals("200 ok POST, retries 1", send(newHelper(), 1));
        assertEquals(2, forms.size());
        assertEquals(params, forms.get(1));
    }
}
