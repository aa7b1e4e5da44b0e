/*
 * Ends the user's session and sends them back to the login screen. exitLogin clears the stored
 * login flags and tokens, calls into two SDKs, clears WebView cookies and then shows a dialog;
 * only when the user presses OK does it send a logout request to the server, start LoginActivity
 * in a new task and finish App.currentActivity. The one shared instance keeps the last Activity
 * passed to getInstance, so the dialog and the launched intent use whichever Activity asked most
 * recently.
 */
package com.melrolix.jxmobileunifledplatform.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.melrolix.jxmobileunifledplatform.App;
import com.melrolix.jxmobileunifledplatform.base.cache.UserManager;
import com.melrolix.jxmobileunifledplatform.base.ui.LoginActivity;
import com.melrolix.jxmobileunifledplatform.constants.ApiConfig;
import com.melrolix.jxmobileunifledplatform.view.DialogHelper;
import com.melrolix.library.okhttp.AsyncResponseHandler;

import java.util.Map;

import org.json.JSONObject;

@NBSInstrumented
public class ExitToLoginUtils {
    /**
     * Created lazily on the first getInstance call; the activity field below is replaced on every
     * call and keeps a reference to the latest Activity.
     */
    private static ExitToLoginUtils instance = null;
    private Activity activity;

    public static ExitToLoginUtils getInstance(Activity activity) {
        if (instance == null) {
            instance = new ExitToLoginUtils();
        }
        instance.activity = activity;
        return instance;
    }

    /**
     * Local session state is cleared before the dialog appears, so the app is already logged out
     * locally even if the user cancels or presses back, which do nothing.
     */
    public void exitLogin(String msg) {
        App.getPreferences().remove("CurrentAutoLoginStatus");
        App.getPreferences().putString("shuaxintoken","");
        App.getPreferences().putBoolean("UserLoginStatus", false);
        if(ApiConfig.debugEnabled)Log.i("ExitToLoginUtils","exitLoginApp>>>>UserLoginStatus: false");
        App.clearTokens();
        com.xiaomi.mipush.sdk.c_2.h(activity);
        clearCookies(activity);
        com.growingio.android.sdk.c.k.b().d();

        showLoginDialog("", msg, false, "", "");
    }

    /**
     * The server reply, success or failure, is ignored; the body carries the common parameters
     * plus the current phone number as a JSON string under reqdata.
     */
    private void logoutRequest() {
        String url = ApiConfig.buildApiUrl(ApiConfig.serviceCode1304);
        Map<String, String> requestParams = App.buildCommonParams();
        try {
            JSONObject reqData = new JSONObject();
            reqData.put("mobile", UserManager.getInstance().getCurrentPhoneNumber());
            requestParams.put("reqdata", NBSJSONObjectInstrumentation.toString(reqData));
            if (ApiConfig.debugEnabled)
                Log.i("ExitToLoginUtils", "退出用户登录接口参数----------" + requestParams.toString());
            App.getHttpHelperWithConfig().request(url, requestParams, new AsyncResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(int statusCode, String content) {
                    super.onSuccess(statusCode, content);
                }

                @Override
                public void onFailure(Exception error, String msg) {
                    super.onFailure(error, msg);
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

    private void clearCookies(Context context) {
        // A sync manager is created for the context first; removeAllCookie then drops the cookies
        // held for WebViews in this process.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
    }

    private void showLoginDialog(String title, String content, boolean oneButton, String OKText, String cancelText) {
        DialogHelper.showDialog(activity, "", content, oneButton, OKText, cancelText, false, new DialogHelper.DialogCallback() {
            @Override
            public void onDialogCancelled() {

            }

            @Override
            public void onDialogShown() {

            }

            @Override
            public void onOkClick() {
                // The logout request runs asynchronously, so the login screen opens without
                // waiting for its result.
                logoutRequest();
                Intent intent = new Intent(activity, LoginActivity.class);
                // NEW_TASK lets the intent be started from a context outside the current task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (activity instanceof Context) {
                    com.growingio.android.sdk.a.a_2.a((Context) activity, intent);
                } else {
                    activity.startActivity(intent);
                }
                // Closes the activity App tracks as current, which is a separate field from the
                // stored activity; it is null-checked because it may be unset.
                if (App.currentActivity != null)
                    App.currentActivity.finish();
            }

            @Override
            public void onCancelClick() {

            }

            @Override
            public void onBackKey() {

            }
        });
    }
}
