// 替身：应用的业务后台（真实后台无法获得）。JDK 自带 HttpServer/HttpsServer，同时听 http 和 https 两个端口；
// POST base/api/<服务码>（表单：公共参数 + reqdata JSON 串）按服务码分发，回 {status,msg,...,resdata} 信封；
// base/upload/voice|video|log 收 multipart 文件，base/files/.. 供下载，base/pages/.. 为小 HTML 页。
// 所有应答由 data.json 与请求算出；状态（注册用户、短信验证码、会话、上传、分享/阅读数）只在内存。
package server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * One instance owns both listeners, a shared thread pool, a private upload directory and the
 * in-memory maps. start builds it, handle routes each request by path, and api answers each /api/
 * service code. Handlers run concurrently on pool threads, so the maps are concurrent.
 */
public class StubServer {
    private static final String NOT_REG = "该手机号未注册，请先注册";
    /**
     * 1304 stores this marker and 1006 compares against it with ==, so only this very array means
     * logged out. Its empty refresh id makes 1003 refuse, and its empty token makes 1301 answer
     * relogin to any token sent.
     */
    private static final String[] ENDED = {"", "", ""};
    private static final SecureRandom RND = new SecureRandom();

    /**
     * The objects in data.users are the live user records, so the edits made by 1313 and 1314 show
     * up here too.
     */
    public final JSONObject data;  // 测试可改其中的设置
    /**
     * Created along with the instance; uploads and avatars are written here, and /files/ serves
     * only its direct children.
     */
    private final Path files = Files.createTempDirectory("stubserver");
    private final Map<String, JSONObject> users = new ConcurrentHashMap<>();   // 手机号 → 用户
    /**
     * Each 1203 call writes two keys. The phone/type key is consumed by 1201, 1204 or 1202. The
     * bare phone key is never removed and only feeds lastSmsCode.
     */
    private final Map<String, String> sms = new ConcurrentHashMap<>();         // "手机号/类型" 及 手机号 → 验证码
    /**
     * Replaced whole on each login, registration or refresh, so an older token or refresh id stops
     * matching.
     */
    private final Map<String, String[]> sessions = new ConcurrentHashMap<>();  // 手机号 → {token, refreshid, devid}；ENDED = 已退出
    /**
     * Shares are keyed through pagePath and reads by the request path, so both are paths such as
     * /pages/a, without scheme, host or query.
     */
    private final Map<String, Integer> shares = new ConcurrentHashMap<>(), reads = new ConcurrentHashMap<>(); // 页面路径 → 次数
    public final Map<String, String> recognized = new ConcurrentHashMap<>();   // 语音文件路径 → 识别结果
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private HttpServer http;
    private HttpsServer https;
    /** https 口自签名证书所在的 PKCS12 密钥库及其口令（每个进程生成一次）：客户端把它当信任库才信得过这个替身（测试即如此） */
    public static Path keyStore;
    public static String keyStorePassword;

    /**
     * Indexes data.users by phone; if a phone appears twice, the later entry wins.
     */
    private StubServer(JSONObject data) throws Exception {
        this.data = data;
        JSONArray list = data.getJSONArray("users");
        for (int i = 0; i < list.length(); i++) {
            users.put(list.getJSONObject(i).getString("phone"), list.getJSONObject(i));
        }
    }

    /** 数据文件取系统属性 jx.backend.data（默认 stubs/server/data.json），不存在时取类路径 /server/data.json；端口 0 = 空闲端口 */
    public static StubServer start(int httpPort, int httpsPort) throws Exception {
        File f = new File(System.getProperty("jx.backend.data", "stubs/server/data.json"));
        byte[] json;
        if (f.isFile()) {
            json = Files.readAllBytes(f.toPath());
        } else {
            try (InputStream in = StubServer.class.getResourceAsStream("/server/data.json")) {
                json = readAll(in);
            }
        }
        StubServer s = new StubServer(new JSONObject(new String(json, StandardCharsets.UTF_8)));
        String host = System.getProperty("jx.backend.host", "127.0.0.1");
        // With port 0 the system chooses a free port, which getHttpPort reads back; backlog 0
        // takes the system default.
        s.http = HttpServer.create(new InetSocketAddress(host, httpPort), 0);
        s.https = HttpsServer.create(new InetSocketAddress(host, httpsPort), 0);
        s.https.setHttpsConfigurator(new HttpsConfigurator(tls(host)));
        // Both servers share one handler and one pool; handle tells them apart only through
        // HttpsExchange, when it builds base.
        for (HttpServer server : new HttpServer[]{s.http, s.https}) {
            server.createContext("/", s::handle);
            server.setExecutor(s.pool);
            server.start();
        }
        return s;
    }

    public int getHttpPort() {
        return http.getAddress().getPort();
    }

    public int getHttpsPort() {
        return https.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
        pool.shutdownNow();
    }

    /** 最近一次发给该手机号的短信验证码（人从日志里读，测试从这里读） */
    public String lastSmsCode(String phone) {
        return sms.get(phone);
    }

    public static void main(String[] args) throws Exception {
        StubServer s = start(Integer.getInteger("jx.backend.http.port", 18080), Integer.getInteger("jx.backend.https.port", 18443));
        String host = System.getProperty("jx.backend.host", "127.0.0.1");
        System.out.println("替身后台已启动: http://" + host + ":" + s.getHttpPort() + "  https://" + host + ":" + s.getHttpsPort()
                + "\n  POST /api/<服务码>  POST /upload/voice|video|log  GET /pages/<页面>  GET /files/<上传文件>"
                + "\n  用户: " + s.users.keySet() + "  页面: " + s.data.getJSONObject("pages").names());
    }

    /** 自签名证书：JDK 的 keytool 生成到临时密钥库（SAN 含 127.0.0.1、localhost 和配置的主机，客户端的主机名校验才能过） */
    private static synchronized SSLContext tls(String host) throws Exception {
        if (keyStore == null) {
            keyStore = newKeyStore(host);
        }
        char[] pass = keyStorePassword.toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyStore)) {
            store.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        // Null trust managers and a null random source make the context fall back to the installed
        // defaults; only the server key comes from this store.
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private static Path newKeyStore(String host) throws Exception {
        // The temp file is deleted again so that keytool creates a new store under this unused
        // name instead of rejecting an existing empty file.
        Path ks = Files.createTempFile("stubserver", ".p12");
        Files.delete(ks);
        char[] pass = UUID.randomUUID().toString().toCharArray();
        String san = "ip:127.0.0.1,dns:localhost" + (host.matches("127.0.0.1|localhost") ? "" : (host.matches("[0-9.]+|.*:.*") ? ",ip:" : ",dns:") + host);
        // Runs keytool from the JDK running this server; stderr is merged into stdout so that a
        // single read drains both before waitFor.
        Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
                "-keyalg", "RSA", "-keysize", "2048", "-validity", "365", "-alias", "stub", "-dname", "CN=" + host, "-ext", "SAN=" + san,
                "-storetype", "PKCS12", "-keystore", ks.toString(), "-storepass", new String(pass), "-keypass", new String(pass))
                .redirectErrorStream(true).start();
        String out = new String(readAll(p.getInputStream()), StandardCharsets.UTF_8);
        // On a non-zero exit, IOException carries keytool's output; keyStore stays null, so the
        // next tls call tries again.
        if (p.waitFor() != 0) {
            throw new IOException("keytool: " + out);
        }
        ks.toFile().deleteOnExit();
        keyStorePassword = new String(pass);
        return ks;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String host = ex.getRequestHeaders().getFirst("Host");
        String base = (ex instanceof HttpsExchange ? "https://" : "http://")
                + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
        try {
            byte[] body = readAll(ex.getRequestBody());
            // String.valueOf turns a missing header into the text null, so the startsWith tests
            // below are false rather than failing.
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            // Read on every request, so a test can toggle busy in data while the server runs;
            // non-API paths still answer.
            if (path.startsWith("/api/") && data.optBoolean("busy")) { // 设置 "busy": true 时后台过载，接口一律答 503
                send(ex, 503, "text/plain;charset=utf-8", "服务繁忙".getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/api/")) {
                // Query parameters go in first, and url-encoded body fields then overwrite equal
                // names; a multipart body is not parsed here, so only the query counts.
                Map<String, String> p = form(ex.getRequestURI().getRawQuery(), new HashMap<String, String>());
                if (!type.startsWith("multipart/")) {
                    form(new String(body, StandardCharsets.UTF_8), p);
                }
                // The code is everything after /api/: /api/1301 gives 1301, and a deeper path such
                // as /api/1301/x stays in the code and ends as unknown.
                String code = path.substring(5);
                JSONObject env = api(code, p, ex.getRequestHeaders(), base);
                System.out.println("[api] " + code + " " + p.get("reqdata") + " -> " + env.getString("status") + " " + env.getString("msg"));
                send(ex, 200, "application/json;charset=utf-8", env.toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/upload/") && type.startsWith("multipart/")) {
                // Only the file field patrolFile counts. When present, its relative /files/ URL is
                // made absolute with base; otherwise the answer is fail with HTTP 400. /upload/log
                // answers status alone.
                Map<String, String> parts = multipart(type, body);
                String url = parts.get("patrolFile");
                JSONObject r = new JSONObject().put("status", url != null ? "success" : "fail");
                if (!path.equals("/upload/log")) {
                    r.put("desc", url != null ? "" : "缺少文件 patrolFile").put("url", url != null ? base + url : "");
                }
                System.out.println("[upload] " + path + " " + parts);
                send(ex, url != null ? 200 : 400, "application/json;charset=utf-8", r.toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/pages/") && data.getJSONObject("pages").has(path.substring(7))) {
                String title = data.getJSONObject("pages").getString(path.substring(7));
                reads.merge(path, 1, Integer::sum);
                String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                        + "<title>" + title + "</title></head><body><h1>" + title + "</h1><p>" + path + "</p></body></html>";
                send(ex, 200, "text/html;charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/files/") && Files.isRegularFile(files.resolve(path.substring(7)).normalize())
                    && files.resolve(path.substring(7)).normalize().getParent().equals(files)) {
                Path f = files.resolve(path.substring(7));
                String mime = URLConnection.guessContentTypeFromName(f.toString());
                send(ex, 200, mime != null ? mime : "application/octet-stream", Files.readAllBytes(f));
            } else {
                send(ex, 404, "text/plain;charset=utf-8", ("没有 " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain;charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** 一个服务码一个分支；返回整个信封 */
    private JSONObject api(String code, Map<String, String> p, Headers headers, String base) throws Exception {
        String reqdata = p.get("reqdata");
        JSONObject q = new JSONObject(reqdata == null || reqdata.isEmpty() ? "{}" : reqdata);
        String phone = q.optString("mobile", p.getOrDefault("mobile", ""));
        JSONObject u = users.get(phone);
        JSONObject r = new JSONObject();
        String status = "success", msg = "";
        if (u == null && Arrays.asList("1301", "1305", "1306", "1308", "1309", "1313", "1314", "1321", "1323", "1324").contains(code)) {
            return envelope(code, "fail", "用户未注册", r, base);
        }
        switch (code) {
            case "1000": // 启动配置；白名单加上本服务的主机
                r = (JSONObject) abs(data.getJSONObject("config"), base);
                r.getJSONArray("domain").put(base.replaceFirst("^\\w+://", "").replaceFirst(":\\d+$", ""));
                break;
            case "1001": case "1207": // 是否已注册 / 登录前的密码校验（密码由客户端加密，不校验）
                // result 0 means registered and 1 not; any password sent is ignored.
                r.put("result", u != null ? "0" : "1").put("msg", u != null ? "" : NOT_REG);
                break;
            case "1203": { // 发短信验证码
                String type = q.optString("smsType", "login");
                // The two sides must differ: register is allowed only for unknown phones, and
                // every other type only for known ones. smsType forget on an unknown phone gives
                // false == false and is refused with NOT_REG.
                if (type.equals("register") == (u != null)) {
                    r.put("result", "1").put("msg", u != null ? "该手机号已注册，请直接登录" : NOT_REG);
                } else {
                    // Zero-padded to six digits: 4217 becomes 004217.
                    String sent = String.format("%06d", RND.nextInt(1000000));
                    sms.put(phone + "/" + type, sent);
                    sms.put(phone, sent);
                    System.out.println("[短信] " + phone + " " + type + " 验证码: " + sent);
                    r.put("result", "0").put("msg", "验证码已发送");
                }
                break;
            }
            case "1201": // 登录
                if (u == null) {
                    r.put("result", "1").put("msg", NOT_REG);
                } else if (!sms.remove(phone + "/login", q.optString("smscode"))) {
                    r.put("result", "2").put("msg", "短信验证码错误");
                } else {
                    // The device id comes from the form fields, not from reqdata, and is kept in
                    // the session for 1006.
                    r = login(phone, u, p.getOrDefault("devid", ""));
                }
                break;
            case "1204": // 注册
                if (u != null) {
                    r.put("result", "1").put("msg", "该手机号已注册，请直接登录");
                } else if (!sms.remove(phone + "/register", q.optString("smscode"))) {
                    r.put("result", "2").put("msg", "短信验证码错误");
                } else {
                    // The template is copied through its JSON text, so each new user is a separate
                    // object. The phone also serves as name and, with a u prefix, as userId.
                    u = new JSONObject(data.getJSONObject("newUser").toString()).put("phone", phone).put("userId", "u" + phone).put("name", phone);
                    users.put(phone, u);
                    r = login(phone, u, p.getOrDefault("devid", ""));
                }
                break;
            case "1202": // 重置密码
                // A successful reset consumes the forget code; the message goes into the
                // envelope's msg rather than into resdata.
                boolean reset = u != null && sms.remove(phone + "/forget", q.optString("smscode"));
                r.put("result", reset ? "0" : "1");
                msg = reset ? "密码重置成功，请重新登录" : u == null ? NOT_REG : "短信验证码错误";
                break;
            case "1003": { // 刷新 token
                String[] s = sessions.get(phone);
                if (u == null) {
                    r.put("result", "1").put("msg", NOT_REG);
                } else if (s == null || s[1].isEmpty() || !s[1].equals(q.optString("refreshid"))) {
                    r.put("result", "2").put("msg", "登录已失效，请重新登录");
                } else {
                    r = login(phone, u, s[2]);
                }
                break;
            }
            case "1301": { // 用户信息与角色；带来的 token 已被新的登录或刷新换掉时答 relogin（客户端用 refreshid 换新 token 再来）
                String token = headers.containsKey("x-uniapp-token") ? headers.getFirst("x-uniapp-token") : "";
                // Only a sent, non-empty token that differs from the session's is refused; with no
                // session, or with no token, the profile is returned.
                if (sessions.containsKey(phone) && !token.isEmpty() && !token.equals(sessions.get(phone)[0])) {
                    return envelope(code, "relogin", "登录已过期，请重新登录", r, base);
                }
                // The profile is a copy, so code and msg are never written into the stored user.
                r = (JSONObject) abs(u, base);
                r.put("code", "0").put("msg", "");
                break;
            }
            case "1304": // 退出登录
                // Works for any phone, registered or not, and overwrites the live session.
                sessions.put(phone, ENDED);
                break;
            case "1006": { // 踢线看门狗：已退出，或被更新的登录顶掉，答 offline
                String[] s = sessions.get(phone);
                String token = headers.containsKey("x-uniapp-token") ? headers.getFirst("x-uniapp-token") : "";
                // With no session the answer stays success. Otherwise a sent token is compared
                // with the session's, and without a token the form devid is. After device B logs
                // in, device A still sending its old token is told offline.
                if (s == ENDED) {
                    status = "offline";
                    msg = "您已退出登录，请重新登录";
                } else if (s != null && (!token.isEmpty() ? !token.equals(s[0]) : !p.getOrDefault("devid", "").equals(s[2]))) {
                    status = "offline";
                    msg = "您的账号已在其他设备登录";
                }
                break;
            }
            case "1306": // H5 子应用的 JWT
                // Issues a fresh token that is not stored in sessions, so it does not affect 1301
                // or 1006.
                r.put("jwt", jwt(phone, u));
                break;
            case "1312": // 排名条
                r.put("data", pick(data.getJSONObject("ranks"), q.optString("ruleId")));
                break;
            case "1310": // 任务消息
                r = (JSONObject) pick(data.getJSONObject("tasks"), phone);
                break;
            case "1307": // 模板楼层
                r.put("data", pick(data.getJSONObject("templates"), q.optString("categoryId")));
                break;
            case "1303": case "13031": case "107": { // 菜单：所请求菜单编码（及其附带编码）在该角色下的树
                String menucode = q.optString("menucode");
                JSONObject navs = new JSONObject();
                // The requested code is joined with its linked codes: menucode A with menuLinks A
                // set to B,C gives A,B,C, and with no link split drops the trailing empty piece.
                // Codes absent from data.menus are skipped.
                for (String c : (menucode + "," + data.getJSONObject("menuLinks").optString(menucode)).split(",")) {
                    if (data.getJSONObject("menus").has(c)) {
                        navs.put(c, pick(data.getJSONObject("menus").getJSONObject(c), q.optString("ruleid")));
                    }
                }
                r.put("navs", navs);
                break;
            }
            case "1308": { // 抽屉红点
                JSONArray list = new JSONArray();
                for (int i = 0; i < u.getJSONArray("notices").length(); i++) {
                    list.put(new JSONObject().put("menuId", u.getJSONArray("notices").getString(i)).put("isReturn", "Y"));
                }
                r.put("list", list);
                break;
            }
            case "1309": { // 抽屉角标
                JSONArray list = new JSONArray();
                for (Iterator<String> it = u.getJSONObject("badges").keys(); it.hasNext(); ) {
                    String id = it.next();
                    list.put(new JSONObject().put("menuId", id).put("value", u.getJSONObject("badges").getString(id)));
                }
                r.put("code", "0").put("data", list);
                break;
            }
            case "1305": // 统一营销平台入口
                r.put("menuList", pick(data.getJSONObject("business"), u.getString("defGroup")));
                break;
            case "1205": case "1206": // 系统信息 / 版本检查
                // Returns data's own object, but envelope passes it through abs, which copies it.
                r = data.getJSONObject("version");
                break;
            case "1314": { // 切换默认角色组
                JSONArray groups = u.getJSONArray("groupList");
                for (int i = 0; i < groups.length(); i++) {
                    // msg doubles as the found flag, and if several groups share the id the last
                    // one wins; the role code is applied only after a group matched.
                    if (groups.getJSONObject(i).getString("groupId").equals(q.optString("defGroupID"))) {
                        u.put("defGroup", groups.getJSONObject(i).getString("group")).put("indexPage", groups.getJSONObject(i).getString("group"));
                        msg = "切换成功";
                    }
                }
                if (msg.isEmpty()) {
                    status = "fail";
                    msg = "没有该角色组";
                } else if (!q.optString("roleCode").isEmpty()) {
                    u.put("defRole", q.optString("roleCode"));
                }
                break;
            }
            case "1313": // 头像上传（base64）
                // The MIME decoder accepts base64 with line breaks. iconURL is stored relative,
                // and abs makes it absolute in this answer and in later 1301 profiles.
                u.put("iconURL", save("head_" + phone + ".jpg", Base64.getMimeDecoder().decode(q.getString("headPic"))));
                r.put("headUrl", u.getString("iconURL"));
                msg = "头像上传成功";
                break;
            case "1324": // 客服红点
                r.put("code", "0").put("msg", "").put("isReturn", u.optString("csReturn", "N"));
                break;
            case "1320": // 擂台活动弹窗
                r = data.getJSONObject("promo");
                break;
            case "1321": { // 进入现场管理前的身份校验（BOSS 工号）
                // A user without bossCode always fails, even when the code sent is empty.
                boolean ok = !u.optString("bossCode").isEmpty() && u.optString("bossCode").equals(q.optString("bossCode"));
                r.put("code", ok ? "0" : "1").put("url", ok ? u.optString("fieldUrl") : "").put("msg", ok ? "" : "身份校验失败，工号不符");
                break;
            }
            case "1322": { // H5 公告弹窗：只对配置的角色弹
                r = (JSONObject) abs(data.getJSONObject("notice"), base);
                // Looks for the role as a quoted string in the text of the roles array: with roles
                // ["R1","R2"] and roleCode R1 it finds "R1" and sets alert_show 0, otherwise 1.
                r.put("alert_show", r.getJSONArray("roles").toString().contains("\"" + q.optString("roleCode") + "\"") ? "0" : "1");
                break;
            }
            case "1323": { // 现场管理权限：角色为空或是本人的角色
                // Searches the JSON text of the user's roles for "roleCode":"X", with the sent
                // code as X; alert_code 1 allows entry.
                boolean ok = q.optString("roleCode").isEmpty() || u.getJSONArray("roles").toString().contains("\"roleCode\":\"" + q.optString("roleCode") + "\"");
                r.put("alert_code", ok ? "1" : "0").put("alert_mesg", ok ? "" : "您没有进入现场管理的权限");
                break;
            }
            case "1150": // 办理目录
                r.put("navs", pick(data.getJSONObject("banli"), q.optString("menucode")));
                break;
            case "1311": // 分享：带 type 为上报一次分享，否则按逗号分隔的链接回分享/阅读数
                if (q.has("type")) {
                    shares.merge(pagePath(q.optString("url")), 1, Integer::sum);
                } else {
                    JSONArray list = new JSONArray();
                    for (String link : q.optString("url").split(",")) {
                        // Each link gets its own copy of the share template; counts are sent as
                        // strings and are 0 for pages not seen.
                        list.put(new JSONObject(data.getJSONObject("share").toString()).put("shareUrl", link.trim())
                                .put("shareNumber", "" + shares.getOrDefault(pagePath(link), 0)).put("readNumber", "" + reads.getOrDefault(pagePath(link), 0)));
                    }
                    r.put("dataList", list);
                }
                break;
            case "1208": // 语音识别结果
                System.out.println("[语音] " + q.optString("fileNameUrl") + " : " + q.optString("fileChineseName"));
                recognized.put(q.optString("fileNameUrl"), q.optString("fileChineseName"));
                break;
            default:
                // An unknown code still answers HTTP 200, with status fail in the envelope.
                status = "fail";
                msg = "未知服务 " + code;
        }
        return envelope(code, status, msg, r, base);
    }

    /**
     * resdata goes through abs again, so strings with a leading slash become absolute under base.
     * Strings that are already absolute do not start with a slash and stay as they are.
     */
    private JSONObject envelope(String code, String status, String msg, JSONObject r, String base) throws Exception {
        return new JSONObject().put("status", status).put("msg", msg).put("bizid", code).put("reqsn", "").put("ressn", UUID.randomUUID().toString())
                .put("restime", "" + System.currentTimeMillis()).put("stype", "0").put("skey", "").put("resdata", abs(r, base));
    }

    /** 登录/注册/刷新：新 token 与 refreshid，替换此前的会话 */
    private JSONObject login(String phone, JSONObject u, String devid) throws Exception {
        // Replacing the session makes the previous token stale for 1301 and 1006, and makes the
        // previous refresh id useless for 1003.
        String[] s = {jwt(phone, u), UUID.randomUUID().toString(), devid};
        sessions.put(phone, s);
        return new JSONObject().put("result", "0").put("msg", "").put("token", s[0]).put("refreshid", s[1]).put("jump", u.optString("jump"));
    }

    /** 不签名的 JWT；应用读 sub、mob 和名为 "" 的声明，jti 使每次签发各不相同 */
    private static String jwt(String phone, JSONObject u) throws Exception {
        // exp is the current time in epoch seconds plus 30 × 24 × 3600 = 2592000 seconds, computed
        // in long arithmetic.
        JSONObject claims = new JSONObject().put("sub", u.getString("userId")).put("mob", phone).put("", phone)
                .put("exp", System.currentTimeMillis() / 1000 + 30L * 24 * 3600).put("jti", UUID.randomUUID().toString());
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        // Header and claims are base64url without padding; the third segment is the fixed text x.
        return b64.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8)) + ".x";
    }

    /** 按键取值，没有时取 default */
    private static Object pick(JSONObject map, String key) {
        // Falls back to default only when the key is absent; if default is absent too, the result
        // is null.
        return map.has(key) ? map.opt(key) : map.opt("default");
    }

    /** 深拷贝，并把以 / 开头的字符串补成 base 下的绝对地址 */
    private static Object abs(Object v, String base) throws Exception {
        if (v instanceof JSONObject) {
            JSONObject copy = new JSONObject();
            for (Iterator<String> it = ((JSONObject) v).keys(); it.hasNext(); ) {
                String k = it.next();
                copy.put(k, abs(((JSONObject) v).get(k), base));
            }
            return copy;
        }
        if (v instanceof JSONArray) {
            JSONArray copy = new JSONArray();
            for (int i = 0; i < ((JSONArray) v).length(); i++) {
                copy.put(abs(((JSONArray) v).get(i), base));
            }
            return copy;
        }
        return v instanceof String && ((String) v).startsWith("/") ? base + v : v;
    }

    private static String pagePath(String url) {
        return url.trim().replaceFirst("^\\w+://[^/]*", "").replaceFirst("[?#].*", "");
    }

    /** 存入临时目录，返回相对地址 /files/<名> */
    private String save(String name, byte[] bytes) throws IOException {
        // An 8-character UUID prefix keeps repeated names apart. Every character other than a
        // letter, digit, underscore, dot or dash becomes _, so a/b.jpg is stored under the prefix
        // as _a_b.jpg.
        String file = UUID.randomUUID().toString().substring(0, 8) + "_" + name.replaceAll("[^\\w.-]", "_");
        Files.write(files.resolve(file), bytes);
        return "/files/" + file;
    }

    private static Map<String, String> form(String s, Map<String, String> m) throws IOException {
        // Null gives no pairs. Pieces without = or with an empty name are skipped, and a later
        // duplicate overwrites an earlier one: a=1&b&a=2 leaves only a=2.
        for (String kv : s == null ? new String[0] : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) {
                m.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        }
        return m;
    }

    /** multipart/form-data：文本字段 → 值，文件字段 → 存盘后的 /files/ 地址 */
    private Map<String, String> multipart(String type, byte[] body) throws IOException {
        Map<String, String> m = new HashMap<>();
        // The boundary is taken from the header with or without quotes: boundary=XyZ gives --XyZ.
        // ISO-8859-1 maps each byte to one char and back, so binary file parts survive the split.
        String boundary = "--" + type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1");
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            // A part is CRLF, headers, a blank line, the value, then CRLF before the next
            // boundary. The preamble and the closing -- piece have no blank line and are skipped,
            // and the length test keeps the value's end index from falling before its start.
            if (h < 0 || part.length() < h + 6) {
                continue;
            }
            String head = part.substring(0, h);
            byte[] value = part.substring(h + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            // The [; ] before name keeps it from matching inside filename=.
            Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(head);
            Matcher file = Pattern.compile("[; ]filename=\"([^\"]*)\"").matcher(head);
            if (name.find()) {
                // File parts are saved and map to their /files/ URL, and other parts map to their
                // UTF-8 text; a part without a name is dropped.
                m.put(name.group(1), file.find() ? save(file.group(1), value) : new String(value, StandardCharsets.UTF_8));
            }
        }
        return m;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // For this JDK server a length of -1 means no body, while 0 would mean chunked, so empty
        // bodies use -1.
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
