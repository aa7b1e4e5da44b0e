/*
 * Runs at process start to set up shared singletons (an HTTP helper with a user-agent interceptor,
 * a preferences wrapper and a thread pool), start third-party SDKs, seed the local database from a
 * bundled resource and reset guide flags after upgrades. After that it acts as a static registry
 * for session state: roles, region codes, tokens, user id, server time and activities, which other
 * screens read and write through static getters and setters. Token handling ties preferences to
 * JWT parsing: saveTokens persists the tokens, getJwtToken and getLoginUserId read them back, and
 * clearTokens and logout wipe them. The static helpers assume onCreate has already assigned
 * instance, preferences and httpHelper.
 */
package com.melrolix.jxmobileunifledplatform;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.auth0.android.jwt.JWT;
import com.growingio.android.sdk.hook.d_2;
import com.growingio.android.sdk.hook.k;
import com.iflytek.cloud.Setting;
import com.iflytek.cloud.SpeechUtility;
import com.networkbench.agent.impl.NBSAppAgent;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.melrolix.jxmobileunifledplatform.base.cache.UserManager;
import com.melrolix.jxmobileunifledplatform.base.ui.LoginActivity;
import com.melrolix.jxmobileunifledplatform.base.ui.MainActivity;
import com.melrolix.jxmobileunifledplatform.constants.ApiConfig;
import com.melrolix.jxmobileunifledplatform.constants.PrefKeys;
import com.melrolix.jxmobileunifledplatform.mainbusiness.entity.RoleEntity;
import com.melrolix.jxmobileunifledplatform.utils.ActivityStack;
import com.melrolix.jxmobileunifledplatform.utils.ConnectivityUtil;
import com.melrolix.jxmobileunifledplatform.utils.DatabaseHelper;
import com.melrolix.jxmobileunifledplatform.utils.DateUtil;
import com.melrolix.jxmobileunifledplatform.utils.DeviceHelper;
import com.melrolix.jxmobileunifledplatform.utils.LockPatternLauncher;
import com.melrolix.jxmobileunifledplatform.utils.LogManager;
import com.melrolix.jxmobileunifledplatform.utils.SharedPrefs;
import com.melrolix.jxmobileunifledplatform.utils.UserAgentInterceptor;
import com.melrolix.jxmobileunifledplatform.view.DialogHelper;
import com.melrolix.library.okhttp.AsyncResponseHandler;
import com.melrolix.library.okhttp.HttpClientHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpVersion;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONObject;

@NBSInstrumented
public class App extends MultiDexApplication {

    /**
     * Application对象实例
     */
    private static App instance;

    /**
     * Assigned in onCreate, and every static token, flag and parameter helper below reads it, so
     * calling them before onCreate dereferences null.
     */
    private static SharedPrefs preferences;
    /**
     * A single helper is shared by all callers, and each configuration call changes it in place,
     * so timeouts set by one caller apply to every later request.
     */
    private static HttpClientHelper httpHelper;
    /**
     * Public and writable from anywhere; nothing in this class assigns it.
     */
    public static Activity currentActivity;

    private static boolean loading;
    private static String mobile;
    private static String sessionId;
    private static boolean isSafeVerified;
    public static boolean isForeground;
    private static MainActivity mainActivity;
    private static List<RoleEntity> roleList;
    private static String roleId;
    private static List<RoleEntity> orgRoles;
    private static List<RoleEntity> userRoles;
    private static String roleCode;                     //当前归属角色编码
    private static String cityCode;                     //当前归属地市编码
    private static String areaCode;                     //当前归属地区编码
    private static String channelId;
    private static String refreshToken;
    /**
     * Cache that getJwtToken recomputes on every call from the stored token; setJwtToken and
     * clearTokens overwrite it directly.
     */
    private static String jwtToken;
    /**
     * "0" is the no-user value: getLoginUserId falls back to it and clearTokens writes it.
     */
    private static String userId;
    private static String serverTime;
    /**
     * Stays null until onCreate reaches its last steps.
     */
    public static ExecutorService executorService;
    private final String logTag = "com.melrolix.jxmobile";
    private static Activity lastActivity;

    /**
     * 判断语音转码是否初始化完成
     */
    public static boolean audioConverterReady = false;


    private static String loginName;

    private static int timeoutMillis = 30000;

    public int versionCode = 0;


    private String gesturePwdToggleKey = "GesturePwdToggle";

    private String needToCheckKey = "isNeedToCheck";

    private String firstEnterSafeVerifyKey = "isFirstEnterSafeVerify";

    private String needToShowSafeTipKey = "isNeedToShowSafeTip";

    private String needToAutoUploadErrorLogKey = "isNeedToAutoUpLoadErrorLog";

    public static boolean isAppInitialized;
    public static boolean debugEnabled = false;

    public static App getInstance() {
        return instance;
    }

    public static SharedPrefs getPreferences() {
        return preferences;
    }

    /**
     * Reads the timeout and the second setting from preferences on every call and writes them onto
     * the shared helper, so a changed preference applies to the next request without rebuilding
     * anything. The one stored timeout fills all three timeout slots.
     */
    public static HttpClientHelper getHttpHelperWithConfig() {

        int timeoutInt = preferences.getInt2(PrefKeys.timeoutKey);
        int encryptedInt = preferences.getInt2(PrefKeys.encryptedKey);
        httpHelper.setTimeouts(timeoutInt, timeoutInt, timeoutInt, encryptedInt);

        return httpHelper;

    }

    /**
     * The arguments reach the helper in read, write, connect order, with 1 as the fourth value,
     * and they replace whatever getHttpHelperWithConfig applied last.
     */
    public static HttpClientHelper initHttpHelper(int connectTimeout, int readTimeout, int writeTimeout) {
        httpHelper.setTimeouts(readTimeout, writeTimeout, connectTimeout, 1);
        return httpHelper;
    }


    public static boolean isLoading() {
        return loading;
    }

    public static void setLoading(boolean loading) {
        App.loading = loading;
    }

    public static List<RoleEntity> getRoleList() {
        return roleList;
    }

    public static void setRoleList(List<RoleEntity> roleList) {
        App.roleList = roleList;
    }

    /**
     * Adding the current phone number gives each account its own flag: number N yields
     * "GesturePwdToggle-N". The next three key getters follow the same pattern.
     */
    public String getGesturePwdToggleKey() {
        return gesturePwdToggleKey + "-" + UserManager.getInstance().getCurrentPhoneNumber();
    }


    public String getNeedToCheckKey() {
        return needToCheckKey + "-" + UserManager.getInstance().getCurrentPhoneNumber();
    }

    public String getFirstEnterSafeVerifyKey() {
        return firstEnterSafeVerifyKey + "-" + UserManager.getInstance().getCurrentPhoneNumber();
    }

    public String getNeedToShowSafeTipKey() {
        return needToShowSafeTipKey + "-" + UserManager.getInstance().getCurrentPhoneNumber();
    }

    /**
     * Unlike the keys above, this one has no phone suffix, so a single value covers every account
     * on the device.
     */
    public String getNeedToAutoUploadErrorLogKey() {
        return needToAutoUploadErrorLogKey;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else because initDatabase, initPush and the per-account key lookup
        // below all go through getInstance().
        instance = this;
        httpHelper = new HttpClientHelper(this);
        httpHelper.addInterceptor(new UserAgentInterceptor());
        // Must come before every getPreferences() call below, starting with the need-to-check
        // write and initDatabase.
        preferences = new SharedPrefs(getApplicationContext());
        initSpeech();
        initAudioConverter();
        initGrowingIO();
        // Marks the current account, under its phone-suffixed key, as needing a check on every
        // cold start.
        getPreferences().putBoolean(getInstance().getNeedToCheckKey(), true);
        NBSAppAgent.setLicenseKey(ApiConfig.appKey).setRedirectHost(ApiConfig.host).withLocationServiceEnabled(true).enableLogging(ApiConfig.debugEnabled).start(getApplicationContext());
        initDatabase();
        checkVersionUpdate();
        createStorageDirs();
        initPush();
        // Pool size is the processor count plus one, so 4 cores give 5 threads.
        executorService = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() + 1);
        LockPatternLauncher.setupLockPattern(getApplicationContext(), 5, 4);
    }

    private void initDatabase() {
        // The copy runs only while the stored marker is below 1. Once a successful pass records a
        // version code of 1 or more, later launches skip the copy.
        if (preferences.getInt2("versionCodeForUpdateDB") < 1) {
            preferences.remove("cacheUpdateStandardDataTime");//删除上次数据库操作日期
            DatabaseHelper.getInstance(App.getInstance()).getWritableDatabase();
            try {
                InputStream inputStream = getInstance().getResources().openRawResource(R.raw.jx);
                FileOutputStream fileOutputStream = new FileOutputStream(getInstance().getDatabasePath(""));
                // Copies in 1 KB chunks, and the loop stops on the first read that returns zero or
                // less (end of stream is -1).
                byte[] bb = new byte[1024];
                int cc;
                while ((cc = inputStream.read(bb)) > 0) {
                    fileOutputStream.write(bb, 0, cc);
                }
                inputStream.close();
                fileOutputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
                // 没拷成：不记版本，下次启动再拷
                return;
            }
        }
        // Also reached when no copy was needed, so the marker is refreshed to the installed
        // version on every launch.
        preferences.putInt("versionCodeForUpdateDB", ConnectivityUtil.getVersionCode(getApplicationContext()));
    }

    private void checkVersionUpdate() {
        // Example: with 5 stored and 6 installed, the four guide flags are emptied and 6 is
        // stored; the next launch compares 6 < 6 and leaves them alone, so the reset happens once
        // per upgrade.
        if (App.getPreferences().getInt2("VersionCode") < ConnectivityUtil.getVersionCode(getApplicationContext())) {
            App.getPreferences().putString(PrefKeys.checkGuideFlagKey, "");
            App.getPreferences().putString(PrefKeys.checkMainHomeGuideFlagKey, "");
            App.getPreferences().putString(PrefKeys.checkMainSettingGuideFlagKey, "");
            App.getPreferences().putString(PrefKeys.checkMainBusinessGuideFlagKey, "");
        }
        App.getPreferences().putInt("VersionCode", ConnectivityUtil.getVersionCode(getApplicationContext()));
    }

    private void initGrowingIO() {
        k.a(this, new d_2()
                .a(true)
                .a()
                .b()
                .a("客户端对应的渠道")
                .b("https://analytics.example:61933")
                .c("")
                .d("")
                .e("https://assets.growingio.com/sdk/hybrid"));
    }

    /**
     * The answer comes only from the persisted UserLoginStatus flag; no token is checked.
     */
    public static boolean isUserLoggedIn() {
        return getPreferences().getBoolean2("UserLoginStatus");
    }

    private void initPush() {

        // This call runs only in the main process and only when the lookup returns an empty value,
        // so secondary processes skip it. The logger below is installed in every process.
        if (isMainProcess() && TextUtils.isEmpty(com.xiaomi.mipush.sdk.c_2.k(getInstance()))) {
            com.xiaomi.mipush.sdk.c_2.a(App.this, "", "");
        }
        com.xiaomi.mipush.sdk.b_2.a(this, new com.xiaomi.a.a.c.a_2() {
            // Both logger callbacks print only when ApiConfig.debugEnabled is set; otherwise the
            // log lines are dropped.
            @Override
            public void a(String log, Throwable t) {
                if (ApiConfig.debugEnabled) {
                    Log.d(logTag, log, t);
                }
            }

            @Override
            public void a(String log) {
                if (ApiConfig.debugEnabled) {
                    Log.d(logTag, log);
                }
            }
        });
    }

    /**
     * An entry counts only if it has this process's pid and its name equals the package name, so a
     * secondary process, whose name differs from the package, gets false.
     */
    private boolean isMainProcess() {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 创建文件夹
     */
    private void createStorageDirs() {
        // Nothing is created unless external storage reports MEDIA_MOUNTED; otherwise the method
        // returns without doing anything.
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            File sdCardDir0 = new File(Environment.getExternalStorageDirectory() + "");
            File sdCardDir1 = new File(Environment.getExternalStorageDirectory() + "");
            // The exists check keeps mkdirs from being called on a directory that is already
            // there.
            if (!sdCardDir0.exists()) {
                sdCardDir0.mkdirs();
            }
            if (!sdCardDir1.exists()) {
                sdCardDir1.mkdirs();
            }
        }
    }


    public static void setMainActivity(MainActivity mainActivity) {
        App.mainActivity = mainActivity;
    }

    public static void setRoleId(String roleId) {
        App.roleId = roleId;
    }

    public static void setOrgRoles(List<RoleEntity> orgRoles) {
        App.orgRoles = orgRoles;
    }

    public static List<RoleEntity> getOrgRoles() {
        return orgRoles;
    }

    public static List<RoleEntity> getUserRoles() {
        return userRoles;
    }

    public static String getRoleCode() {
        return roleCode;
    }

    public static String getMobile() {
        return mobile;
    }

    public static void setMobile(String mobile) {
        App.mobile = mobile;
    }

    public static void setUserRoles(List<RoleEntity> userRoles) {
        App.userRoles = userRoles;
    }


    public static void setRoleCode(String roleCode) {
        App.roleCode = roleCode;
    }

    public static void setCityCode(String cityCode) {
        App.cityCode = cityCode;
    }

    public static String getCityCode() {
        return cityCode;
    }

    public static void setAreaCode(String areaCode) {
        App.areaCode = areaCode;
    }

    public static String getAreaCode() {
        return areaCode;
    }


    public static String getChannelId() {
        return channelId;
    }

    public static void setChannelId(String channelId) {
        App.channelId = channelId;
    }

    /**
     * If the in-memory value is non-empty and not the literal "null", it is replaced by the stored
     * token. Otherwise the stored token is parsed and kept only when a claim equals the stored
     * phone number. A parse error, a missing claim (asString yields null, so equals throws and the
     * catch runs) or a mismatch each give "", so callers get an empty string rather than null.
     */
    public static String getJwtToken() {
        String jwtToken0 = preferences.getString2("jiangxitoken");

        if (!TextUtils.isEmpty(jwtToken) && !"null".equals(jwtToken)) {// 内存中已有token时，直接使用本地保存的token
            jwtToken = jwtToken0;
        } else {
            try {
                final JWT parsedJWT = new JWT(jwtToken0);
                if (parsedJWT.getClaim("").asString().equals(preferences.getString2(PrefKeys.phoneNumberKey))) {
                    jwtToken = jwtToken0;
                } else {
                    jwtToken = "";
                }
            } catch (Exception e) {
                e.printStackTrace();
                jwtToken = "";
            }
        }

        return jwtToken;
    }

    public static void setJwtToken(String jwtToken) {
        App.jwtToken = jwtToken;
    }

    public static void setRefreshToken(String refreshToken) {
        App.refreshToken = refreshToken;
    }

    /**
     * Cached: once the value is non-empty, later calls return it without reading preferences, so
     * it changes only through setUserId, which saveTokens and clearTokens call. With no stored
     * token the fallback is "0", the same value clearTokens writes.
     */
    public static String getLoginUserId() {
        if (TextUtils.isEmpty(userId)) {
            if (!TextUtils.isEmpty(preferences.getString2("jiangxitoken"))) {
                userId = new JWT(preferences.getString2("jiangxitoken")).getSubject();
            } else {
                userId = "0";
            }
        }
        return userId;
    }

    public static void setUserId(String userId) {
        App.userId = userId;
    }

    public static String getServerTime() {
        return serverTime;
    }

    public static void setServerTime(String serverTimes) {
        serverTime = serverTimes;
    }

    public static Activity getLastActivity() {
        return lastActivity;
    }

    public static void setLastActivity(Activity lastActivity) {
        App.lastActivity = lastActivity;
    }

    public static String getSessionId() {
        return sessionId;
    }

    public static void setSessionId(String sessionId) {
        App.sessionId = sessionId;
    }

    public static boolean isSafeVerified() {
        return isSafeVerified;
    }

    public static void setSafeVerified(boolean isSafeVerified) {
        App.isSafeVerified = isSafeVerified;
    }

    public static void setLoginName(String loginName) {
        App.loginName = loginName;
    }

    /**
     * Builds a new map on each call, so callers such as requestLogout can add entries like reqdata
     * without affecting other requests.
     */
    public static Map<String, String> buildCommonParams() {

        Map<String, String> commonParams = new HashMap<>();


        commonParams.put("", App.getServerTime());
        // The request time is the current epoch milliseconds as a string, formatted by DateUtil.
        commonParams.put("reqtime", DateUtil.formatDate(System.currentTimeMillis()+""));
        commonParams.put("devid", DeviceHelper.getDeviceId(true));

        // Taken from the stored phone-number preference, not from the static mobile field.
        commonParams.put("mobile", App.getPreferences().getString2(PrefKeys.phoneNumberKey));
        commonParams.put("cliver", App.getInstance().getResources().getString(R.string.version_argument));
        commonParams.put("stype", "0");
        commonParams.put("skey", " ");


        return commonParams;
    }

    /**
     * An empty argument leaves its stored value untouched, so a response that carries only one
     * token keeps the other. Saving a JWT also resets the cached user id to the token's subject.
     * The in-memory JWT is not set here; getJwtToken reloads it from preferences.
     */
    public static void saveTokens(String jwtToken0, String refreshToken0) {

        if (!TextUtils.isEmpty(jwtToken0)) {
            preferences.putString("jiangxitoken", jwtToken0);
            setUserId(new JWT(jwtToken0).getSubject());
        }
        if (!TextUtils.isEmpty(refreshToken0)) {
            preferences.putString("shuaxintoken", refreshToken0);
            setRefreshToken(refreshToken0);
        }

    }

    /**
     * Clears the stored and in-memory JWT and sets the user id to "0". The refresh token is left
     * in place, so logout blanks it separately.
     */
    public static void clearTokens() {
        setJwtToken("");
        setUserId("0");
        preferences.putString("jiangxitoken", "");
    }

    /**
     * 判断服务是否运行
     */
    public boolean isServiceRunning(Context context, String serviceName) {
        // Compares each running service's full class name with serviceName; the first match ends
        // the scan, and an empty list gives false.
        boolean isRunning = false;
        ActivityManager am = (ActivityManager) context.getSystemService(android.content.Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service with no cap.
        List<ActivityManager.RunningServiceInfo> servicesList = am.getRunningServices(Integer.MAX_VALUE);
        if (servicesList.size() > 0) {
            Iterator<ActivityManager.RunningServiceInfo> iterator = servicesList.iterator();
            while (iterator.hasNext()) {
                ActivityManager.RunningServiceInfo si = iterator.next();
                if (si.service.getClassName().toString().equals(serviceName)) {
                    isRunning = true;
                    break;
                }
            }
        }
        return isRunning;
    }

    /**
     * Local credentials, the refresh token, push state and cookies are cleared first, then the
     * login screen is started and the activity stack is finished. Only after that is the server
     * notified through requestLogout, which sends the phone number in its reqdata.
     */
    public void logout(final Activity activity) {

        getPreferences().remove("CurrentAutoLoginStatus");
        clearTokens();
        getPreferences().putString("shuaxintoken","");
        com.xiaomi.mipush.sdk.c_2.h(activity);
        clearCookies(activity);
        Intent loginIntent = new Intent(activity, LoginActivity.class);
        if (activity instanceof Context) {
            com.growingio.android.sdk.a.a_2.a((Context) activity, loginIntent);
        } else {
            activity.startActivity(loginIntent);
        }
        ActivityStack.getInstance().finishAll();
        k.b().d();
        requestLogout();

    }


    /**
     * Fire-and-forget: each callback only forwards to its superclass, so nothing here acts on the
     * response or on a failure. If building reqdata throws, the request is skipped and the stack
     * trace is printed.
     */
    public void requestLogout() {
        String serviceUrl = ApiConfig.buildApiUrl(ApiConfig.serviceCode1304);
        Map<String, String> requestMap = App.buildCommonParams();
        try {
            JSONObject dataObj = new JSONObject();
            dataObj.put("mobile", UserManager.getInstance().getCurrentPhoneNumber());
            requestMap.put("reqdata", dataObj.toString());

            if (ApiConfig.debugEnabled) {
                Log.i("App", "退出用户登录接口参数----------" + requestMap.toString());
            }
            // Sent through getHttpHelperWithConfig so the stored timeout preferences apply to this
            // call.
            App.getHttpHelperWithConfig().get(serviceUrl, requestMap, new AsyncResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(int statusCode, String content) {
                    super.onSuccess(statusCode, content);
                }

                @Override
                public void onFailure(Exception e, String content) {
                    super.onFailure(e, content);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearCookies(Context context) {
        // On older Android versions CookieSyncManager has to exist before CookieManager is used;
        // removeAllCookie then removes every WebView cookie, both session and persistent.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
    }


    private void initSpeech() {
        SpeechUtility.createUtility(App.this, "appid=YOUR_APP_ID,force_login=true");
        // SDK logging follows the ApiConfig debug flag.
        Setting.setShowLog(ApiConfig.debugEnabled);
    }

    private void initAudioConverter() {
        // audioConverterReady stays false until the no-argument callback runs. Code that checks it
        // before loading finishes sees false, and the exception callback sets it back to false.
        cafe.adriel.androidaudioconverter.a_2.a(this, new cafe.adriel.androidaudioconverter.a.b_2() {
            @Override
            public void a() {
                if (ApiConfig.debugEnabled) {
                    Log.i("App", "");
                }
                audioConverterReady = true;
            }

            @Override
            public void a(Exception error) {
                if (ApiConfig.debugEnabled) {
                    Log.i("App", "" + error.getMessage());
                }
                error.printStackTrace();
                audioConverterReady = false;
            }
        });
    }

    /**
     * Each call builds a new client with its own connection manager. All three waits are 20000 ms
     * (20 s): waiting for a pooled connection, socket read and connect. The thread-safe manager
     * lets one client serve several threads; TcpNoDelay turns off Nagle batching, and the socket
     * buffer is 8 KB.
     */
    public static DefaultHttpClient createHttpClient() {
        BasicHttpParams httpParams = new BasicHttpParams();
        ConnManagerParams.setTimeout(httpParams, 20000);
        HttpConnectionParams.setSoTimeout(httpParams, 20000);
        HttpConnectionParams.setConnectionTimeout(httpParams, 20000);
        HttpConnectionParams.setTcpNoDelay(httpParams, true);
        HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        // Standard ports 80 and 443; https uses the platform's default SSL socket factory.
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
        return new DefaultHttpClient(ccm, httpParams);
    }

    /**
     * Half-open range: 200 and 299 pass and 300 fails, so 204 gives true and 304 gives false.
     */
    public static boolean isSuccessCode(int statusCode) {
        return statusCode >= 200 && statusCode < 300;
    }

    /**
     * All five callbacks are empty, so closing the dialog by any route only dismisses it.
     */
    public static void showMessageDialog(Activity activity, String message) {
        DialogHelper.showDialog(activity, "", message, false, "", "", true, new DialogHelper.DialogCallback() {
            @Override
            public void onOkClick() {

            }

            @Override
            public void onCancelClick() {

            }

            @Override
            public void onDialogShown() {

            }

            @Override
            public void onBackKey() {

            }

            @Override
            public void onDialogCancelled() {

            }
        });
    }

    /**
     * The no-argument Handler binds to the calling thread's Looper, so this must run on a thread
     * that has one, such as the main thread. Otherwise the constructor throws, the catch prints
     * the error and no upload starts. handleMessage only calls super, so upload results are not
     * acted on.
     */
    public static void initHandler() {
        try {
            LogManager catchHandler = new LogManager(App.getInstance());
            catchHandler.uploadLogs(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
