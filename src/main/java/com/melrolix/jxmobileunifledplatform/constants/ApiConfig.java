/*
 * Holds the backend address and the request codes. getBaseUrl joins the current scheme, the host
 * and the port that matches that scheme, and every URL builder below appends a fixed path to that
 * result, so each follows any later setScheme or setBackend call. Host and ports start from JVM
 * system properties with local defaults. Service codes and their named aliases are plain strings
 * appended after /api/. Scheme, host and ports are mutable static state shared by every caller.
 */
package com.melrolix.jxmobileunifledplatform.constants;

/**
 * 接口配置：后台地址、服务编码、状态码与调试开关。
 * 地址布局：scheme://host:port，接口为 /api/服务编码；host 与端口取系统属性
 * jx.backend.host / jx.backend.http.port / jx.backend.https.port（本机后台），可用 setBackend 改写。
 */
public class ApiConfig {

    // 调试开关（三个名字同一个值）
    public static final boolean debugEnabled = false;
    public static final boolean debug = debugEnabled;
    public static final boolean DEBUG = debugEnabled;

    // 服务器繁忙的 HTTP 状态码（四个名字同一个值）
    public static final int httpErrorCode = 503;
    public static final int serverBusyStatusCode = httpErrorCode;
    public static final int HTTP_ERROR_CODE = httpErrorCode;
    public static final int SERVER_BUSY_CODE = httpErrorCode;

    // 后台地址（也作听云 APM 的 redirect host）
    public static String host = System.getProperty("jx.backend.host", "127.0.0.1");
    /**
     * Integer.getInteger falls back to the default when the property is absent or not a valid
     * integer, so an unset jx.backend.http.port gives 18080.
     */
    private static int httpPort = Integer.getInteger("jx.backend.http.port", 18080);
    private static int httpsPort = Integer.getInteger("jx.backend.https.port", 18443);
    // 听云 APM 授权码，未提供
    public static final String appKey = "";

    // 默认协议
    private static String scheme = "https";

    // 服务编码
    public static final String serviceCode100 = "100";
    public static final String serviceCode103 = "103";
    public static final String serviceCode107 = "107";
    public static final String serviceCode111 = "111";
    public static final String serviceCode113 = "113";
    public static final String serviceCode1000 = "1000";
    public static final String serviceCode1001 = "1001";
    public static final String serviceCode1003 = "1003";
    public static final String serviceCodeInitSafe = "1006";
    public static final String serviceCode1201 = "1201";
    public static final String serviceCode1202 = "1202";
    public static final String serviceCode1203 = "1203";
    public static final String serviceCode1204 = "1204";
    public static final String serviceCode1205 = "1205";
    public static final String serviceCode1207Alt = "1207";
    public static final String serviceCode1208 = "1208";
    public static final String serviceCode1301 = "1301";
    public static final String serviceCode1303 = "1303";
    public static final String serviceCode13031 = "13031";
    public static final String serviceCode1304 = "1304";
    public static final String serviceCode1306 = "1306";
    public static final String serviceCode1307 = "1307";
    public static final String serviceCode1308 = "1308";
    public static final String serviceCode1309 = "1309";
    public static final String serviceCode1310 = "1310";
    public static final String serviceCode1312 = "1312";
    public static final String serviceCode1313 = "1313";
    public static final String serviceCode1320 = "1320";
    public static final String serviceCode1321 = "1321";
    public static final String serviceCode1322 = "1322";
    public static final String serviceCode1323 = "1323";
    public static final String serviceCode1324 = "1324";

    /**
     * These named aliases point at the numbered constants, so changing serviceCode1003 also
     * changes refreshTokenCode. A few named codes, such as businessContentCode, have no numbered
     * twin.
     */
    public static final String refreshTokenCode = serviceCode1003;
    public static final String userInfoCode = serviceCode1301;
    public static final String menuContentCode = serviceCode1303;
    public static final String editMenuContentCode = serviceCode13031;
    public static final String logoutService = serviceCode1304;
    public static final String businessContentCode = "1305";
    public static final String SERVICE_SHARE_INFO = "1311";
    public static final String shareInfoCode = SERVICE_SHARE_INFO;
    public static final String uploadHeadPicService = serviceCode1313;
    public static final String changeUserGroupCode = "1314";
    public static final String SERVICE_BANLI = "1150";
    public static final String versionCheckCode = "1206";

    // 菜单编码（请求中的 menucode）
    public static final String menuCode = serviceCode111;
    /**
     * Like menuCode, these reuse service code strings, so editMenuCode equals serviceCode103 and
     * changes with it.
     */
    public static final String editMenuCode = serviceCode103;
    public static final String drawerMenuCode = serviceCode107;

    /**
     * The value is not checked. In getBaseUrl only exactly "http" selects the HTTP port; any other
     * value, including "HTTP", uses the HTTPS port.
     */
    public static void setScheme(String s) {
        scheme = s;
    }

    public static String getScheme() {
        return scheme;
    }

    /** 测试用：把应用指向给定的后台 */
    public static void setBackend(String backendHost, int backendHttpPort, int backendHttpsPort) {
        // New values apply only to URLs built afterwards. Strings concatenated during class
        // initialization, such as Constants.shareUrl, keep the address that was current at that
        // time.
        host = backendHost;
        httpPort = backendHttpPort;
        httpsPort = backendHttpsPort;
    }

    public static String getBaseUrl() {
        return scheme + "://" + host + ":" + ("http".equals(scheme) ? httpPort : httpsPort);
    }

    public static String buildApiUrl(String code) {
        return getBaseUrl() + "/api/" + code;
    }

    /**
     * Returns the same result as buildApiUrl; both names share one implementation.
     */
    public static String buildUrl(String code) {
        return buildApiUrl(code);
    }

    public static String getMessageTypeUrl() {
        return getBaseUrl() + "/pages/message.html";
    }

    public static String getFeedbackUrl() {
        return getBaseUrl() + "/pages/feedback.html";
    }

    public static String getExceptionUploadUrl() {
        return getBaseUrl() + "/upload/log";
    }

    public static String getVoiceUploadUrl() {
        return getBaseUrl() + "/upload/voice";
    }

    public static String getVideoUploadUrl() {
        return getBaseUrl() + "/upload/video";
    }
}
