/*
 * Runs the launch screen: it styles the status bar, asks for runtime permissions, fetches the
 * platform configuration from the serviceCode1000 endpoint and then routes the user onward. A
 * successful config response can switch the URL scheme, clear cached JSON and the WebView cache,
 * and store polling, timeout and popup settings in preferences. Its health flag chooses between a
 * maintenance notice and normal startup. In normal startup with a stored refresh token and phone
 * number, refreshToken checks the saved JWT and calls serviceCode1003 unless the token is valid
 * for more than a day. The progress dialog and configEntity are shared by both requests, and
 * normal routing ends in navigateNext.
 */
package com.melrolix.jxmobileunifledplatform.base.ui;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Toast;

import com.auth0.android.jwt.JWT;
import com.networkbench.agent.impl.NBSAppAgent;
import com.melrolix.jxmobileunifledplatform.App;
import com.melrolix.jxmobileunifledplatform.R;
import com.melrolix.jxmobileunifledplatform.base.cache.MainBusinessCache;
import com.melrolix.jxmobileunifledplatform.base.cache.UserManager;
import com.melrolix.jxmobileunifledplatform.base.entity.ConfigEntity;
import com.melrolix.jxmobileunifledplatform.base.entity.RootEntity;
import com.melrolix.jxmobileunifledplatform.base.entity.User;
import com.melrolix.jxmobileunifledplatform.constants.ApiConfig;
import com.melrolix.jxmobileunifledplatform.constants.AppUpdateManager;
import com.melrolix.jxmobileunifledplatform.constants.PrefKeys;
import com.melrolix.jxmobileunifledplatform.utils.AesUtil;
import com.melrolix.jxmobileunifledplatform.utils.DeviceHelper;
import com.melrolix.jxmobileunifledplatform.utils.HexUtils;
import com.melrolix.jxmobileunifledplatform.utils.LogManager;
import com.melrolix.jxmobileunifledplatform.utils.Md5Utils;
import com.melrolix.jxmobileunifledplatform.utils.SharedPrefs;
import com.melrolix.jxmobileunifledplatform.view.DialogHelper;
import com.melrolix.jxmobileunifledplatform.view.LoadingDialog;
import com.melrolix.library.jsinterface.base.BasePermissionActivity;
import com.melrolix.library.okhttp.AsyncResponseHandler;
import com.melrolix.library.okhttp.HttpClientHelper;
import com.xiaomi.mipush.sdk.c_2;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

/**
 * Launch activity built on BasePermissionActivity, which supplies the permissionCheck call used in
 * onCreate.
 */
public class WelcomeActivity extends BasePermissionActivity {
    private final String tag = getClass().getSimpleName();
    /**
     * Set from App.getPreferences() in onCreate; the stored tokens and phone number are read
     * through this field, while config values are written through fresh App.getPreferences()
     * calls.
     */
    private SharedPrefs preferenceStore;
    /**
     * One LoadingDialog is reused by both requests: each handler's onStart shows it with its own
     * message and each onFinish cancels it before routing.
     */
    private ProgressDialog progressDialog;
    private  HttpClientHelper httpClient;
    /**
     * Starts as an empty ConfigEntity and is replaced only when the config response parses as a
     * success, so onFinish reads that empty entity's values when the request failed or returned an
     * error.
     */
    private ConfigEntity configEntity;
    /**
     * Holds this activity so the anonymous response handlers can pass it as a Context.
     */
    private Activity hostActivity;
    private MainBusinessCache cacheManager;
    private String userAccount;
    private String userPassword;
    private User user;
    private AppUpdateManager clientHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        // On Lollipop and later the content is laid out under a status bar whose color is set to
        // 0; KitKat only gets the translucent status flag; older versions keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(0);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        hostActivity = this;

        // The NBSAppAgent is started with the license key and redirect host from ApiConfig, with
        // location service enabled, before any request in this screen.
        NBSAppAgent.setLicenseKey(ApiConfig.appKey).setRedirectHost(ApiConfig.host).withLocationServiceEnabled(true).start(this.getApplicationContext());
        permissionCheck(new String[]{
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO});
        //首选项
        preferenceStore = App.getPreferences();
        //入口配置信息
        configEntity = new ConfigEntity();
        //提示框
        progressDialog = new LoadingDialog(this);
        // Neither the back key nor a touch outside can dismiss the dialog, so it stays until a
        // handler's onFinish cancels it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        //获取缓存用户对象
        user= UserManager.getUser();
        userAccount= user.getUserAccount();
        userPassword = user.getUserPassword();
        clientHelper = new AppUpdateManager();
        cacheManager = new MainBusinessCache(this);
        //加载网络配置
        loadConfig();
    }


    //网络配置
    private void loadConfig() {
        //默认协议
        ApiConfig.setScheme("https");
        // The scheme is reset to https first, so every launch starts from https and only a valid
        // pType in the response can switch it.
        String url = ApiConfig.buildApiUrl(ApiConfig.serviceCode1000);

        if(ApiConfig.debugEnabled){
            Log.i(tag,"getConfig>>>>url: "+url);
        }
        // The request sends the common parameters plus a reqdata JSON built from the device
        // manufacturer, model and OS version values.
        Map<String, String> requestParams = App.buildCommonParams();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("brand", DeviceHelper.getManufacturer());
            jsonObject.put("model", DeviceHelper.getModel());
            jsonObject.put("", DeviceHelper.getOsVersionName());
            jsonObject.put("release", DeviceHelper.getOsVersionCode());
            requestParams.put("reqdata",jsonObject.toString());
            if (ApiConfig.debugEnabled){
                Log.i(tag,""+requestParams.toString());
            }
            httpClient = App.initHttpHelper(5,5,5);
            // Routing lives in onFinish rather than onSuccess, so it acts on whatever configEntity
            // holds once the request ends.
            httpClient.getWithRetry(url, requestParams,1, new AsyncResponseHandler() {
                @Override
                public void onSuccess(int statuCode, String content) {
                    super.onSuccess(statuCode, content);

                    if (ApiConfig.debugEnabled){
                        Log.i(tag,"onSuccess>>>>getConfig>>>>content: "+content);
                    }
                    // A non-success status shows a busy dialog for HTTP_ERROR_CODE, sets the
                    // auto-upload error log flag, shows a toast and writes an async log with the
                    // status and body; parsing below still runs on the same content, and a body
                    // that cannot be parsed ends in the catch.
                    if (!App.isSuccessCode(statuCode)) {
                        if(statuCode == ApiConfig.HTTP_ERROR_CODE){
                            App.showMessageDialog(WelcomeActivity.this, "当前使用人数过多，请稍后重试！");
                        }
                        App.getPreferences().putBoolean(App.getInstance().getNeedToAutoUploadErrorLogKey(), true);
                        Toast.makeText(WelcomeActivity.this,"网络状况不佳，请稍后重试！"+ApiConfig.serviceCode1000,Toast.LENGTH_LONG).show();
                        new LogManager(hostActivity).writeLogAsync(requestParams,ApiConfig.serviceCode1000,"","HTTPStatusCode="+statuCode+"  "+content,requestParams.toString());
                    }
                    try {
                        RootEntity rootEntity = RootEntity.getPublicEntity(content);
                        if (rootEntity.isSuccess()) {
                            JSONObject jsonObject = rootEntity.getResdata();
                            configEntity = ConfigEntity.getConfig(jsonObject);
                            // Only an exact "http" or "https" is accepted; any other pType keeps
                            // the https set at the start of loadConfig.
                            if("http".equals(configEntity.getpType())||"https".equals(configEntity.getpType())){
                                ApiConfig.setScheme(configEntity.getpType());
                            }
                            //平台信息
                            if ("0".equals(configEntity.getHealth())) {  //平台状态为0时，才进行以下操作
                                // A cache value of "1" clears the business JSON cache and, through
                                // a throwaway WebView, the WebView cache including disk files.
                                if ("1".equals(configEntity.getCache())) {
                                    // 清除缓存
                                    cacheManager.clearJson();
                                    WebView wb = new WebView(hostActivity);
                                    wb.clearCache(true);
                                }
                                if ("1".equals(configEntity.getSrank())) {
                                    String pver = configEntity.getSrank();
                                }
                                String pollTime = configEntity.getPolltime();
                                String backTime = configEntity.getBacktime();
                                String encrypted = configEntity.getEncrypted();
                                String timeout = configEntity.getTimeout();
                                String showPopup = configEntity.getShowPopup();
                                String popupMsg = configEntity.getPopupMsg();
                                String forcePopup = configEntity.getForcePopup();
                                String forceMsg = configEntity.getForceMsg();
                                // These four values go through Integer.valueOf, so a null or
                                // non-numeric value throws, the catch below logs it, and the keys
                                // after it are not written; for example a pollTime of "abc" leaves
                                // all eight keys unwritten in this pass.
                                App.getPreferences().putInt(PrefKeys.pollTimeKey, Integer.valueOf(pollTime));
                                App.getPreferences().putInt(PrefKeys.backTimeKey, Integer.valueOf(backTime));
                                App.getPreferences().putInt(PrefKeys.encryptedKey, Integer.valueOf(encrypted));
                                App.getPreferences().putInt(PrefKeys.timeoutKey, Integer.valueOf(timeout));
                                // The popup flag and message stored here are what navigateNext
                                // reads on API levels below 21.
                                App.getPreferences().putString(PrefKeys.showPopupKey, showPopup);
                                App.getPreferences().putString(PrefKeys.popupMsgKey, popupMsg);
                                App.getPreferences().putString(PrefKeys.forcePopupKey, forcePopup);
                                App.getPreferences().putString(PrefKeys.forceMsgKey, forceMsg);
                            }

                        } else {
                            // An error response is only logged in debug builds and configEntity
                            // keeps its earlier value.
                            if (ApiConfig.debugEnabled){
                            Log.d(tag, ""+rootEntity.getMsg());
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        if (ApiConfig.debugEnabled){
                            Log.d(tag,""+e.getMessage());
                        }
                    }
                }

                @Override
                public void onFailure(Exception e, String content) {
                    super.onFailure(e, content);
                    if(ApiConfig.debugEnabled) {
                        Log.e(tag, "getConfig>>>>onFailure>>>>error:" + e.getMessage() + "  content: " + content);
                    }
                    Toast.makeText(WelcomeActivity.this,"网络状况不佳，请稍后重试！"+ApiConfig.serviceCode1000,Toast.LENGTH_LONG).show();
                    new LogManager(hostActivity).writeLogAsync(requestParams,ApiConfig.serviceCode1000,"",e.getMessage(),requestParams.toString());
                }

                @Override
                public void onStart() {
                    super.onStart();
                    progressDialog.setMessage("正在获取系统配置中，请稍后！");
                    progressDialog.show();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // The dialog is cancelled before routing so it never stays over the next
                    // screen.
                    progressDialog.cancel();
                    try {
                        // Maintenance opens WebViewActivity with the notice URL as both extras in
                        // a new, cleared task, so back cannot return here; if that launch throws,
                        // it is tried again without the task flags. An empty notice URL only shows
                        // a toast and leaves this screen open.
                        if ("1".equals(configEntity.getHealth())) {//health为1时，提示维护
                            if (!TextUtils.isEmpty(configEntity.getNoticeurl())) {
                                try {
                                    //如果服务器在维护，则进入到公告界面
                                    Intent intent = new Intent(hostActivity, WebViewActivity.class);
                                    intent.putExtra("url", configEntity.getNoticeurl());
                                    intent.putExtra("noticeurl", configEntity.getNoticeurl());
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                    finish();
                                } catch (Exception e) {
                                    Intent intent = new Intent(hostActivity, WebViewActivity.class);
                                    intent.putExtra("url", configEntity.getNoticeurl());
                                    intent.putExtra("noticeurl", configEntity.getNoticeurl());
                                    startActivity(intent);
                                    finish();
                                }
                            } else {
                                Toast.makeText(hostActivity, "服务器正在升级中，暂时无法为您服务", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // Both a stored "shuaxintoken" value and a phone number are needed to
                            // go through refreshToken; otherwise routing continues directly.
                            if (!TextUtils.isEmpty(preferenceStore.getString2("shuaxintoken")) && !TextUtils.isEmpty(preferenceStore.getString2(PrefKeys.phoneNumberKey))) {
                                refreshToken();
                            } else {
                                // When the intent carries FLAG_ACTIVITY_BROUGHT_TO_FRONT and
                                // App.getMobile() is empty, the activity finishes instead of
                                // routing.
                                if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0 && TextUtils.isEmpty(App.getMobile())) {
                                    //被带到前台且没有登录手机号时直接关闭
                                    finish();
                                } else {
                                    if(configEntity!=null) {
                                        navigateNext();
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any exception while routing sends the user to GuideActivity instead.
                        e.printStackTrace();
                        Intent intent=new Intent(hostActivity,GuideActivity.class);
                        startActivity(intent);
                        finish();

                    }

                }

                @Override
                public void onRetry(Exception e, String content) {
                    super.onRetry(e, content);
                    // A retry stores 1 under encryptedKey and replaces the dialog text, while the
                    // dialog stays shown.
                    App.getPreferences().putInt(PrefKeys.encryptedKey, 1);
                    progressDialog.setMessage("当前网络状况不佳，正在重新连接！"+ApiConfig.serviceCode1000);
                }
            });
        } catch (Exception e) {
            // An exception while building the request, for example from the JSON puts, skips the
            // config call and opens GuideActivity.
            e.printStackTrace();
            Intent intent=new Intent(hostActivity,GuideActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Reads the stored JWT under "jiangxitoken"; debug logs print only "empty" or a mask in place
     * of the token, together with its expiry.
     */
    private void refreshToken() {//每当APP启动时都会查询token是否过期，过期时，才调接口换取token
        String token = preferenceStore.getString2("jiangxitoken");
        JWT jwt = new JWT(token);
        if(ApiConfig.debugEnabled){
        Log.i(tag,"refreshToken>>>>token: "+(TextUtils.isEmpty(token) ? "empty" : "***"));
        }
        Date expiresAt = jwt.getExpiresAt();
        String expiresAtStr=String.format("The Token has expired on %s.", expiresAt);
        if(ApiConfig.debugEnabled){
        Log.i(tag,"refreshToken>>>>expiresAtStr: "+expiresAtStr);
        }
        // The token counts as fresh when now plus one day is still before its expiry: with expiry
        // three days away the network is skipped and routing runs; with expiry ten hours away the
        // date check fails and the request below runs. Any exception while reading the expiry also
        // falls through to the request.
        if (!TextUtils.isEmpty(token)) {
             try {
                 JWT jwt1 = new JWT(token);
                 Date expiresAt1 = jwt1.getExpiresAt();
                 long expiresAtMillis = expiresAt1.getTime();
                 //当前时间加一天
                 Calendar calendar= Calendar.getInstance();
                 calendar.setTime(new Date());
                 calendar.add(Calendar.DAY_OF_MONTH,1);
                 Date date=calendar.getTime();
                 String expiresAtStrD=String.format("The Token has expired on %s.", date);
                 if(ApiConfig.debugEnabled){
                 Log.i(tag,"refreshToken>>>>当前时间: "+expiresAtStrD);
                 }
                 if (date.before(expiresAt1)){
                     //没有过期
                     if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0 && TextUtils.isEmpty(App.getMobile())) {
                         finish();
                         return;
                     }
                     if(configEntity!=null) {
                         navigateNext();
                     }
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
             }

        }
        //接口换取Token
        String url = ApiConfig.buildApiUrl(ApiConfig.serviceCode1003);
        Map<String, String> requestParams= App.buildCommonParams();

        try {
        JSONObject jsonObject = new JSONObject();
        // The request body carries the stored phone number, the saved "CurrentPhonePwd" hashed
        // with Md5Utils then encrypted with AesUtil and hex-encoded, the stored refresh id, and
        // the value returned by c_2.k.
        jsonObject.put("mobile", preferenceStore.getString2(PrefKeys.phoneNumberKey));
        String md5Pwd = Md5Utils.md5(App.getPreferences().getString2("CurrentPhonePwd"), Md5Utils.charsetName);
        byte[] encrypt = AesUtil.encrypt(md5Pwd.getBytes("utf-8"), AesUtil.hexToBytes(""), AesUtil.hexToBytes(""));
        String encryptedStr = HexUtils.toHex(encrypt);
        jsonObject.put("password", encryptedStr);
        jsonObject.put("refreshid", preferenceStore.getString2("shuaxintoken"));
        jsonObject.put("", c_2.k(hostActivity));
        requestParams.put("reqdata", jsonObject.toString());
        App.getHttpHelperWithConfig().get(url, requestParams, new AsyncResponseHandler() {
        @Override
        public void onSuccess(int statuCode, String content) {
        super.onSuccess(statuCode, content);
        try {
        RootEntity rootEntity = RootEntity.getPublicEntity(content);
        if (rootEntity.isSuccess()) {
        JSONObject rs = rootEntity.getResdata();
        String result = rs.optString("result");
        // A result of "0" saves the new token and refresh id through App.saveTokens, then compares
        // a claim from the saved JWT with the stored phone number; a mismatch only shows a toast
        // and routing still happens in onFinish. A result of "2" shows a toast, and other results
        // or error responses change nothing.
        if ("0".equals(result)) {
        String token = rs.optString("token");
        String refreshId=rs.optString("refreshid");
        App.saveTokens(token, refreshId);//保存 token
         if(ApiConfig.debugEnabled){
            Log.i(tag,"refreshToken>>>>onSuccess>>>>token: "+(TextUtils.isEmpty(token) ? "empty" : "***"));
            }
        String ttmobile=new JWT(App.getJwtToken()).getClaim("").asString();
        String oMobile = preferenceStore.getString2(PrefKeys.phoneNumberKey);
        if (!oMobile.equals(ttmobile)) {
        Toast.makeText(hostActivity,"手机账号异常",Toast.LENGTH_LONG).show();
        }
        } else if ("2".equals(result)) {
        Toast.makeText(hostActivity,"",Toast.LENGTH_LONG).show();
        }
        }
        } catch (Exception e) {
        e.printStackTrace();
        }
        }

        @Override
        public void onFailure(Exception error, String content) {
        super.onFailure(error, content);
        // A failed refresh only shows a toast with the service code; tokens stay as they were.
        Toast.makeText(WelcomeActivity.this,""+ApiConfig.serviceCode1003,Toast.LENGTH_LONG).show();
        }

        @Override
        public void onStart() {
        super.onStart();
            progressDialog.setMessage("");
            progressDialog.show();
        }

        @Override
        public void onFinish() {
        super.onFinish();
            progressDialog.cancel();
            // Routing uses the configEntity from the config call. In maintenance with a notice
            // URL, a brought-to-front launch with a non-empty App.getMobile() value finishes; any
            // other launch opens the notice page without the task flags used in loadConfig.
            if ("1".equals(configEntity.getHealth())) {//health为1时，提示维护
                if (!TextUtils.isEmpty(configEntity.getNoticeurl())) {
                    if(((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0 )
                            &&(!TextUtils.isEmpty(App.getMobile()))){
                        finish();
                    }else{
                        Intent intent=new Intent(hostActivity,WebViewActivity.class);
                        intent.putExtra("url",configEntity.getNoticeurl());
                        intent.putExtra("noticeurl",configEntity.getNoticeurl());
                        startActivity(intent);
                        finish();
                    }
                } else {
                    Toast.makeText(hostActivity, "服务器正在升级中，暂时无法为您服务", Toast.LENGTH_SHORT).show();
                }
            } else {
                // Outside maintenance, the same brought-to-front and empty-mobile check as in
                // loadConfig decides between finishing and navigateNext.
                if(((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0 )
                        && TextUtils.isEmpty(App.getMobile())){
                    finish();
                }else {
                    if(configEntity!=null) {
                        navigateNext();
                    }
                 }
            }
    }
            });
    } catch (Exception e) {
    e.printStackTrace();
        // When building the refresh request throws, a brought-to-front launch just finishes and
        // any other launch opens GuideActivity.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0 ) {
            finish();
            } else {
               Intent intent=new Intent(hostActivity,GuideActivity.class);
               startActivity(intent);
               finish();
              }
    }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
    /**
     * Shows msg through DialogHelper with only onOkClick acting: it opens GuideActivity and
     * finishes this screen, while the other callbacks do nothing.
     */
    private void showNoticeDialog(Activity context, String msg) {
        DialogHelper.showDialog(context, "", msg, false, "", "", true,  new DialogHelper.DialogCallback() {
            @Override
            public void onDialogShown() {

            }

            @Override
            public void onDialogCancelled() {

            }

            @Override
            public void onOkClick() {
                Intent intent=new Intent(hostActivity,GuideActivity.class);
                startActivity(intent);
                finish();
            }

            @Override
            public void onBackKey() {

            }

            @Override
            public void onCancelClick() {

            }
        });
    }

    /**
     * Below API 21 the saved showPopup value decides: "1" shows the saved popup message and waits
     * for OK, "0" opens GuideActivity, and any other value, including an unset one, does nothing
     * and leaves this screen open. API 21 and later always open GuideActivity and finish.
     */
    public void navigateNext() {
        if(Build.VERSION.SDK_INT<21){
            //低于 API 21 时，按配置先显示公告
            String getShowPopup=App.getPreferences().getString2(PrefKeys.showPopupKey);
            String getPopupMsg=App.getPreferences().getString2(PrefKeys.popupMsgKey);
        if ("1".equals(getShowPopup)) {
            showNoticeDialog(WelcomeActivity.this, getPopupMsg);
        }else if ("0".equals(getShowPopup)) {
            Intent intent=new Intent(hostActivity,GuideActivity.class);
            startActivity(intent);
            finish();
        }
        } else {
            Intent intent=new Intent(hostActivity,GuideActivity.class);
            startActivity(intent);
            finish();
        }

    }

}
