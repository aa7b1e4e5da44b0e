/*
 * Reports whether the device has a network connection and whether the network type equals 1, as
 * "1" or "0" strings in a JSON result passed to a named JavaScript function in the WebView. exec
 * clears the callback, stores the activity and WebView, parses "action" and "callback", then runs
 * handleNetworkStatus. Exceptions on that path go to handleFailure, which shows a toast and
 * reports a fail result. handleNetworkStatus reads activityContext, so exec must set it first.
 * Both result paths skip the script unless the callback passes CALLBACK_NAME, and both escape the
 * JSON with escapeJsString.
 */
package com.melrolix.library.jsinterface.plugin.device;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Toast;

import com.growingio.android.sdk.a.a_2;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.melrolix.library.jsinterface.base.YHXXJSPlugin;
import com.melrolix.jxmobileunifledplatform.utils.ConnectivityUtil;

import org.json.JSONObject;

import java.util.regex.Pattern;

@NBSInstrumented
public class NetworkStatusPlugin implements YHXXJSPlugin {
    /**
     * Only dotted identifiers such as "net.status" pass; a call expression or an empty name is
     * rejected, and then no script is run.
     */
    private static final Pattern CALLBACK_NAME = Pattern.compile("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*");
    private String action;
    private String callBackFunction = "";
    private Activity activityContext;
    private WebView wv;
    private int requestCode;

    @Override
    public void exec(Activity activityContext, WebView wv, int requestCode, String jsonParam) {
        try {
            this.activityContext = activityContext;
            this.wv = wv;
            this.requestCode = requestCode;
            // Clearing first stops a callback name from an earlier request from being used when
            // this request fails before "callback" is read.
            this.callBackFunction = "";

            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(jsonParam);
            action = jsonObject.getString("action");
            // A missing "callback" gives "", so nothing is sent back. A missing "action" throws
            // before this line, and the failure is then not sent back.
            callBackFunction = jsonObject.optString("callback");
            this.handleNetworkStatus();
        } catch (Exception e) {
            e.printStackTrace();
            handleFailure(e.getMessage());
        }
    }

    public void handleNetworkStatus() throws Exception {
        // The two flags come from separate utilities, ConnectivityUtil without a context and
        // NetworkInfo with the stored activity, and are not checked against each other.
        boolean netWifiConnected = ConnectivityUtil.isNetConnected();
        boolean netWifi = com.melrolix.jxmobileunifledplatform.utils.NetworkInfo.getNetworkType(activityContext) == 1;
        JSONObject objCallBack = new JSONObject();
        objCallBack.put("status", "success");
        JSONObject objData = new JSONObject();
        // The flags are the strings "1" and "0", not JSON booleans, so page code must compare
        // against those strings.
        objData.put("isConnected", netWifiConnected ? "1" : "0");
        objData.put("isWIFI", netWifi ? "1" : "0");
        objCallBack.put("data", objData);
        //处理最终需返回JS的数据，特别注意：当使用调用JS的方法时最终返回数据 必须有 '' 单引号扩住，否则 JS无法识别
        String callBackData = "";
        if (objCallBack instanceof JSONObject) {
            callBackData = NBSJSONObjectInstrumentation.toString((JSONObject)objCallBack);
        } else {
            callBackData = objCallBack.toString();
        };
        //传入回调的方法名 + 处理包装数据，在WebView中执行JS方法
        if (!isCallbackName(callBackFunction)) {
            return;
        }
        // For example, callback "net.status" produces
        // javascript:net.status('{"status":"success","data":{"isConnected":"1","isWIFI":"0"}}').
        final String jsMethod = "javascript:" + callBackFunction + "('" + escapeJsString(callBackData) + "')";
        if (wv instanceof WebView) {
            a_2.a((WebView)wv, jsMethod);
        } else {
            wv.loadUrl(jsMethod);
        };
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    };

    /***
     * 功能描述：客户端操作失败时弹出提示，并向JS回调失败结果。
     */
    private void handleFailure(String msg) {
        Toast toast = Toast.makeText(activityContext, "Native接口层异常：" + msg, Toast.LENGTH_LONG);
        if (toast instanceof Toast) {
            a_2.a(toast);
        } else {
            toast.show();
        };
        if (!isCallbackName(callBackFunction)) {
            return;
        }
        // quote escapes the exception message into a JSON string literal, so the fail payload
        // stays valid JSON before the JavaScript escaping is applied.
        String jsonStr = "{\"status\":\"fail\",\"data\":" + JSONObject.quote(msg) + "}";
        final String jsMethod = "javascript:" + callBackFunction + "('" + escapeJsString(jsonStr) + "')";
        if (wv instanceof WebView) {
            a_2.a((WebView)wv, jsMethod);
        } else {
            wv.loadUrl(jsMethod);
        };
    };

    private static boolean isCallbackName(String name) {
        return name != null && CALLBACK_NAME.matcher(name).matches();
    }

    private static String escapeJsString(String s) {
        // Doubling backslashes must come first, or the escapes added for quotes and line breaks
        // would be doubled again. % becomes %25 because the javascript: URL is percent-decoded
        // before it runs.
        return s.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r")
                .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029").replace("%", "%25");
    }
}
