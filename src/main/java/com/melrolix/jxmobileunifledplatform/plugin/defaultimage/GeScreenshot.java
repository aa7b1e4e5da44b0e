/*
 * Plugin run through exec with the page's JSON params that hands the session id kept in App to the
 * page's callback and then empties it. exec chooses success or fail from whether the id is set.
 * handleImage builds the JSON text and runs it as a javascript: URL in the WebView, and
 * handleFailure reports native errors the same way after a toast. Because the id is cleared after
 * each reply, a second call without a new id gets fail.
 */
package com.melrolix.jxmobileunifledplatform.plugin.defaultimage;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.Toast;

import com.growingio.android.sdk.a.a_2;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.melrolix.jxmobileunifledplatform.App;
import com.melrolix.library.jsinterface.base.YHXXJSPlugin;

import org.json.JSONObject;

/**
 * 将App中保存的数据回传给H5页面，回传后清空
 */
@NBSInstrumented
public class GeScreenshot implements YHXXJSPlugin {

    private Activity activityContext;
    private String action;
    private String callBackFunction = "";
    private WebView wv;

    @Override
    public void exec(Activity activityContext, WebView wv, int requestCode, String params) {
        try {
            this.activityContext = activityContext;
            this.wv = wv;
            JSONObject paramsJson = NBSJSONObjectInstrumentation.init(params);
            action = paramsJson.getString("action");
            callBackFunction = paramsJson.optString("callback");

            // A null or empty id counts as missing; the fail reply then carries empty data.
            if (!TextUtils.isEmpty(App.getSessionId())) {
                handleImage("success",App.getSessionId());

            } else {
                handleImage("fail","");
            }

        } catch (Exception e) {
            e.printStackTrace();
            handleFailure(e.getMessage());
        }
    }

    public void handleImage(String status, String data) throws Exception {
        // The JSON is built by concatenation and wrapped in single quotes. Example: callback "cb",
        // status "success" and data "abc" give javascript:cb('{"status":"success","data":"abc"}').
        String jsonStr = "{\"status\":" + "\"" + status + "\"" + "," +  "\"data\":" + "\""+ data +"\"" + "}";
        WebView webView = wv;
        String url = "javascript:" + callBackFunction + "(" + "'" + jsonStr + "'" + ")";
        if (webView instanceof WebView ){
            WebView webview = webView;
            a_2.a(webview, url);
        } else {
            webView.loadUrl(url);
        }
        // The id is cleared only after the callback URL is issued; an exception before this line
        // goes to handleFailure and leaves the id in place.
        App.setSessionId("");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Shows the error message in a long toast, then calls the page callback with status fail and
     * the message as data.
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
}
