/*
 * Handles a logout request sent from web page JavaScript. exec parses the JSON message for its
 * action and callback name, then exitLoginApp shows a confirm dialog. Nothing is cleared until the
 * user confirms. On confirm, the listener removes stored login state, tokens and WebView cookies,
 * hands an Intent for LoginActivity to a_2.a, finishes the hosting activity and sends a logout
 * request to the server. A parsing failure goes to handleFailure, which calls the page callback
 * with a fail status.
 */
package com.melrolix.jxmobileunifledplatform.plugin.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.Toast;

import com.growingio.android.sdk.a.a_2;
import com.growingio.android.sdk.hook.k;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.melrolix.jxmobileunifledplatform.App;
import com.melrolix.jxmobileunifledplatform.constants.ApiConfig;
import com.melrolix.jxmobileunifledplatform.base.cache.UserManager;
import com.melrolix.jxmobileunifledplatform.base.ui.LoginActivity;
import com.melrolix.jxmobileunifledplatform.utils.SharedPrefs;
import com.melrolix.jxmobileunifledplatform.view.DialogHelper;
import com.melrolix.library.jsinterface.base.YHXXJSPlugin;
import com.melrolix.library.okhttp.AsyncResponseHandler;
import com.xiaomi.mipush.sdk.c_2;

import java.util.Map;

import org.json.JSONObject;

/**
 * 退出登录
 */
@NBSInstrumented
public class ExitLoginOutPlugin implements YHXXJSPlugin {

    private Activity activityContext;
    private WebView wv;
    private int requestCode;
    /**
     * Starts empty. If exec throws before the callback is read, handleFailure builds its script
     * with this empty or previously stored name.
     */
    private String callBackFunction = "";
    private String action;
    @Override
    public  void exec(Activity activityContext, final WebView wv, int requestCode, String jsonData){
        try {
            this.activityContext = activityContext;
            this.wv = wv;
            this.requestCode = requestCode;
            JSONObject obj = NBSJSONObjectInstrumentation.init(jsonData);
            // getString throws when "action" is missing, so such a message goes to handleFailure
            // and never reaches the dialog. optString for "callback" yields an empty string
            // instead of throwing.
            action = obj.getString("action");
            callBackFunction = obj.optString("callback");
            exitLoginApp();


        } catch (Exception e){
            e.printStackTrace();
            handleFailure(e.getMessage());
        }

    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {

    }

    private void exitLoginApp() {
        // The dialog only queues the logout. Every clearing step runs inside onClickOk, so
        // dismissing or cancelling leaves tokens, preferences and cookies untouched.
        DialogHelper.showDialogWithOutsideCancel(activityContext, "", "是否退出登录！", true, "取消", "确定",
                true, false, new DialogHelper.DialogClickListener() {

            @Override
            public void onClickOk() {
                SharedPrefs preferences = App.getPreferences();
                preferences.remove("CurrentAutoLoginStatus");
                App.clearTokens();
                // The shuaxintoken preference is overwritten with an empty string rather than
                // removed, unlike the auto-login key above.
                preferences.putString("shuaxintoken","");
                c_2.h(activityContext);
                clearCookies(activityContext);
                a_2.a((Context) activityContext, new Intent(activityContext, LoginActivity.class));
                // The later steps rely on App and UserManager state, not on this activity, so they
                // still run after finish().
                activityContext.finish();
                k.b().d();
                // The server call is made last, after local state is cleared, and reads the phone
                // number from UserManager at that point.
                exitAppFromServer();       //执行退出接口

            }

            @Override
            public void onClickCancel() {

            }
        });

    }

    //退出APP
    public void exitAppFromServer() {
        // The request sends the common parameters plus "reqdata", a JSON string of the form
        // {"mobile":"<current number>"}.
        String url = ApiConfig.buildApiUrl(ApiConfig.serviceCode1304);
        Map<String, String> commonParams = App.buildCommonParams();
        try{
            JSONObject reqdataObj = new JSONObject();
            reqdataObj.put("mobile", UserManager.getInstance().getCurrentPhoneNumber());
            commonParams.put("reqdata", NBSJSONObjectInstrumentation.toString(reqdataObj));
            // Each handler only defers to super, so the server response is never inspected. The
            // local logout above has already happened whatever the result.
            App.getHttpHelperWithConfig().request(url, commonParams, new AsyncResponseHandler(){
                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(int statuesCode , String jsonData) {
                    super.onSuccess(statuesCode, jsonData);
                }

                @Override
                public void onFailure(Exception e , String jsonData) {
                    super.onFailure(e,jsonData);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    //清除缓存
    public void clearCookies(Context context) {
        // createInstance is called only for its side effect; the returned manager is not used.
        @SuppressWarnings("unused")
        CookieSyncManager cookieSyncMngr =
                CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        // Removes every cookie held by the app's WebViews, not only those of the current page.
        cookieManager.removeAllCookie();
    }

    /**
     * Example: with callback "cb" and message "No value for action", the page receives
     * javascript:cb('{"status":"fail","data":"No value for action"}').
     */
    private void handleFailure(String msg) {
        a_2.a(Toast.makeText(activityContext, "Native接口层异常："+ msg, Toast.LENGTH_LONG));

        String data = "{\"status\":\"fail\",\"data\":\""+ msg+"\"}";
        String finalCallStr = "javascript:" + callBackFunction + "('" + data + "')";
        a_2.a(wv, finalCallStr);
    }

}
