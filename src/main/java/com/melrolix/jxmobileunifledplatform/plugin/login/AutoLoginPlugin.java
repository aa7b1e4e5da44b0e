/*
 * Plugin run through exec with the page's JSON params that fetches a JWT for an app id from the
 * backend and hands it to the page. exec reads action, callback, appid and backUrl, starts
 * autoLogin, and builds the loading dialog that the request handler shows in onStart and cancels
 * in onFinish. On a successful reply the JWT is stored through App.setChannelId. It is then either
 * returned to the JS callback by handleSuccess or sent as a header while loading backUrl. Rejected
 * replies lead to logout or the login screen; transport and parse errors show a toast and call
 * handleFailure, which returns a fail JSON to the callback.
 */
package com.melrolix.jxmobileunifledplatform.plugin.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import com.growingio.android.sdk.a.a_2;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.melrolix.jxmobileunifledplatform.App;
import com.melrolix.jxmobileunifledplatform.R;
import com.melrolix.jxmobileunifledplatform.constants.ApiConfig;
import com.melrolix.jxmobileunifledplatform.constants.PrefKeys;
import com.melrolix.jxmobileunifledplatform.base.entity.RootEntity;
import com.melrolix.jxmobileunifledplatform.base.ui.LoginActivity;
import com.melrolix.jxmobileunifledplatform.utils.ExitToLoginUtils;
import com.melrolix.jxmobileunifledplatform.utils.LogManager;
import com.melrolix.jxmobileunifledplatform.view.LoadingDialog;
import com.melrolix.library.jsinterface.base.YHXXJSPlugin;
import com.melrolix.library.okhttp.AsyncResponseHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 自动登录H5页面->调用NativeApp自动登录标识
 */
@NBSInstrumented
public class AutoLoginPlugin implements YHXXJSPlugin {
    private static final String TAG = "AutoLoginPlugin";

    private Activity activityContext;
    private String action;
    private String callBackFunction = "";
    private WebView wv;
    private int requestCode;
    /**
     * Target page taken from parameter.backUrl. When it is empty, the JWT goes to the JS callback
     * instead of a page load.
     */
    private String callBackUrl;
    /**
     * Loading dialog used by the handler's onStart, onFinish and onRetry and by the catch in
     * autoLogin.
     */
    private ProgressDialog pd;

    @Override
    public void exec(Activity activityContext, WebView wv, int requestCode, String params) {
        try {
            this.activityContext = activityContext;
            this.wv = wv;
            this.requestCode = requestCode;
            JSONObject paramsJson = NBSJSONObjectInstrumentation.init(params);
            // getString throws if "action" is absent, which jumps to handleFailure without sending
            // any request.
            action = paramsJson.getString("action");
            callBackFunction = paramsJson.optString("callback");
            // A top-level "appid" wins; the "parameter" object is read for it only when that value
            // is missing or empty.
            String appid = paramsJson.optString("appid");
            JSONObject paramsJsonHead = paramsJson.optJSONObject("parameter");
            if (TextUtils.isEmpty(appid)) {
                appid = paramsJsonHead.optString("appid");
            }
            // "parameter" is dereferenced here in every case, so params without that object end in
            // handleFailure before autoLogin runs.
            callBackUrl = paramsJsonHead.optString("backUrl");
            autoLogin(appid);
            LogManager log = new LogManager(activityContext);
            Map<String, String> arg = new HashMap<>();
            arg.put("timestamp", System.currentTimeMillis() + "");
            pd = new LoadingDialog(activityContext, R.style.CustomDialog);
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
        } catch (Exception e) {
            e.printStackTrace();
            handleFailure(e.getMessage());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Shows the error as a toast and calls the page callback with
     * {"status":"fail","data":message}, so each error path that reaches here gives the page a
     * reply.
     */
    private void handleFailure(String message) {
        Toast toast = Toast.makeText(activityContext, "Native接口层异常：" + message, Toast.LENGTH_LONG);
        if (toast instanceof Toast){
            a_2.a(toast);
        } else {
            toast.show();
        }
        String jsonStr = "{\"status\":\"fail\",\"data\":\"" + message + "\"}";
        WebView webView = wv;
        String url = "javascript:" + callBackFunction + "(" + "'" + jsonStr + "'" + ")";
        if (webView instanceof WebView) {
            WebView webview = webView;
            a_2.a(webview, url);
        } else {
            webView.loadUrl(url);
        }
    }

    /**
     * Builds the reply as nested JSON objects. Example: jwt "t1" and callback "cb" give
     * javascript:cb('{"status":"success","data":{"uniapp-jwt":"t1"}}'). Errors while building fall
     * back to handleFailure.
     */
    private void handleSuccess(String jwt) {
        try {
            JSONObject resultObject = new JSONObject();
            resultObject.put("status", "success");
            JSONObject dataObject = new JSONObject();
            dataObject.put("uniapp-jwt", jwt);
            resultObject.put("data", dataObject);
            WebView webView = wv;
            String url = "javascript:" + callBackFunction + "(" + "'" + NBSJSONObjectInstrumentation.toString(resultObject) + "'" + ")";
            if (webView instanceof WebView) {
                WebView webview = webView;
                a_2.a(webview, url);
            } else {
                webView.loadUrl(url);
            }
        } catch (Exception e) {
            e.printStackTrace();
            handleFailure(e.getMessage());
        }
    }

    /**
     * 自动登录
     */
    private void autoLogin(String appid) {
        // The request for service code 1306 sends the common App parameters plus reqdata, the JSON
        // text of the app id. Example: appid "a1" gives reqdata {"appid":"a1"}.
        String serviceCode = ApiConfig.serviceCode1306;
        String apiUrl = ApiConfig.buildApiUrl(serviceCode);

        Map<String, String> arg = App.buildCommonParams();
        try {
            JSONObject reqDataObject = new JSONObject();
            reqDataObject.put("appid", appid);
            arg.put("reqdata", NBSJSONObjectInstrumentation.toString(reqDataObject));

            App.getHttpHelperWithConfig().post(apiUrl,
                    arg,
                    1,
                    new AsyncResponseHandler() {

                        @Override
                        public void onSuccess(int httpStatusCode, String resultJsonString) {
                            super.onSuccess(httpStatusCode, resultJsonString);
                            // The body is parsed only when App.isSuccessCode accepts the HTTP
                            // status; otherwise the outer else branch reports a network-level
                            // failure.
                            boolean isServiceSucceed = App.isSuccessCode(httpStatusCode);
                            if (isServiceSucceed) {
                                try {
                                    RootEntity rootEntity = RootEntity.getPublicEntity(resultJsonString);
                                    if (rootEntity.isSuccess()) {
                                        //解析返回的数据
                                        JSONObject jResdata = rootEntity.getResdata();
                                        // getString throws when resdata has no "jwt". That lands
                                        // in the catch below, which shows a toast and calls
                                        // handleFailure.
                                        App.setChannelId(jResdata.getString("jwt"));
                                        Map<String, String> headMap = new HashMap<>();
                                        // 应用 token 只给发起调用的页面所在主机；uniapp-jwt 本就交给页面
                                        if (TextUtils.equals(Uri.parse(callBackUrl).getHost(), Uri.parse(String.valueOf(wv.getUrl())).getHost())) {
                                            headMap.put("x-uniapp-token", App.getJwtToken());
                                        }
                                        headMap.put("uniapp-jwt", App.getChannelId());
                                        // With no backUrl, the JWT is returned to the JS callback.
                                        // Otherwise the page at backUrl is loaded with the
                                        // headers, and the callback is not called.
                                        if (TextUtils.isEmpty(callBackUrl)) {
                                            handleSuccess(App.getChannelId());
                                        } else {
                                            wv.loadUrl(callBackUrl, headMap);
                                        }
                                    } else {
                                        // A rejected reply with status "offline" goes through
                                        // ExitToLoginUtils with the server message. Any other
                                        // rejection opens LoginActivity and finishes this
                                        // activity. Neither branch calls handleFailure.
                                        if ("offline".equals(rootEntity.getStatus())) {
                                            ExitToLoginUtils.getInstance(activityContext).exitLogin(rootEntity.getMsg());
                                        } else {
                                            //登录
                                            Intent toLogin = new Intent(activityContext, LoginActivity.class);
                                            if (activityContext instanceof Context) {
                                                a_2.a(activityContext, toLogin);
                                            } else {
                                                activityContext.startActivity(toLogin);
                                            }
                                            activityContext.finish();
                                            if (ApiConfig.debugEnabled)
                                                Log.i(TAG, "autoLogin>>>>onSuccess>>>>rootEntity>>>>msg: " + rootEntity.getMsg());
                                        }
                                    }
                                } catch (Exception e) {
                                    String message = "获取JWT失败 " + e.getMessage();
                                    Toast toast = Toast.makeText(activityContext, message, Toast.LENGTH_LONG);
                                    if (toast instanceof Toast){
                                        a_2.a(toast);
                                    } else {
                                        toast.show();
                                    }
                                    handleFailure(e.getMessage());
                                    e.printStackTrace();
                                }
                            } else {
                                // ApiConfig.httpErrorCode gets a server-busy dialog. Other
                                // statuses are logged asynchronously with the status and body and
                                // shown as a network toast. Both cases then send a fail reply
                                // carrying the status code.
                                if (httpStatusCode == ApiConfig.httpErrorCode) {
                                    App.showMessageDialog(activityContext, "当前使用人数过多，请稍后重试！");
                                } else {
                                    LogManager log = new LogManager(activityContext);
                                    Map<String, String> arg = new HashMap<>();
                                    arg.put("timestamp", System.currentTimeMillis() + "");
                                    log.writeLogAsync(arg,
                                            ApiConfig.serviceCode1306,
                                            "网络错误",
                                            "HttpStatusCode=" + httpStatusCode + "  " + resultJsonString,
                                            arg.toString());
                                    Toast toast = Toast.makeText(activityContext, "网络状况不佳，请稍后重试！" + ApiConfig.serviceCode1306, Toast.LENGTH_LONG);
                                    if (toast instanceof Toast){
                                        a_2.a(toast);
                                    } else {
                                        toast.show();
                                    }
                                }
                                handleFailure("HttpStatusCode=" + httpStatusCode);
                            }
                        }

                        @Override
                        public void onFailure(Exception error, String resultJsonString) {
                            super.onFailure(error, resultJsonString);
                            LogManager log = new LogManager(activityContext);
                            Map<String, String> arg = new HashMap<>();
                            arg.put("timestamp", System.currentTimeMillis() + "");
                            log.writeLogAsync(arg,
                                    ApiConfig.serviceCode1306,
                                    "网络错误",
                                    error.getMessage(),
                                    arg.toString());
                            Toast toast = Toast.makeText(activityContext, "网络状况不佳，请稍后重试！" + ApiConfig.serviceCode1306, Toast.LENGTH_LONG);
                            if (toast instanceof Toast){
                                a_2.a(toast);
                            } else {
                                toast.show();
                            }
                            handleFailure(error.getMessage());
                        }

                        @Override
                        public void onStart() {
                            super.onStart();
                            pd.setMessage("当前业务需要获取JWT 正在读取...");
                            if (pd instanceof ProgressDialog) {
                                a_2.a(pd);
                            } else {
                                pd.show();}
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            pd.cancel();
                        }

                        @Override
                        public void onRetry(Exception error, String resultJsonString) {
                            super.onRetry(error, resultJsonString);
                            App.getPreferences().putInt(PrefKeys.encryptedKey, 1);
                            pd.setMessage("当前网络状况不佳，正在重新连接！" + ApiConfig.serviceCode1306);
                        }
                    });
        } catch (Exception e) {
            // Errors while building the request, such as in JSONObject.put, cancel the dialog,
            // show a toast and send a fail reply.
            e.printStackTrace();
            pd.cancel();
            String message = "获取JWT失败 " + e.getMessage();
            Toast toast = Toast.makeText(activityContext, message, Toast.LENGTH_LONG);
            if (toast instanceof Toast){
                a_2.a(toast);
            } else {
                toast.show();
            }
            handleFailure(e.getMessage());
        }
    }
}
