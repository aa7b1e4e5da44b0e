/*
 * Collects the device's manufacturer, model, an identifier and OS version through DeviceHelper,
 * and hands them to the page as JSON by calling a named JavaScript function in the WebView. exec
 * stores the activity, WebView and request code, parses the request for "action" and "callback",
 * then runs handleDeviceInfo. Any exception on that path goes to handleFailure, which shows a
 * toast and reports a fail result. Neither path sends anything unless the callback passes the
 * CALLBACK_NAME check, and both escape the JSON with escapeJsString before placing it in a
 * single-quoted argument.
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
import com.melrolix.jxmobileunifledplatform.utils.DeviceHelper;

import org.json.JSONObject;

import java.util.regex.Pattern;

@NBSInstrumented
public class DeviceInfoPlugin implements YHXXJSPlugin {
    /**
     * Accepts only dotted identifier paths: "cb" and "app.onInfo" match, while "alert(1)", "a..b"
     * and an empty string do not, so no other text from the request reaches the generated script.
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

            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(jsonParam);
            action = jsonObject.getString("action");
            // optString yields "" for a missing key, and "" fails the name check, so the device
            // data is built but never sent.
            callBackFunction = jsonObject.optString("callback");
            this.handleDeviceInfo();
        } catch (Exception e) {
            e.printStackTrace();
            handleFailure(e.getMessage());
        }
    }

    public void handleDeviceInfo() throws Exception {
        String sBrand = DeviceHelper.getManufacturer();
        String sModel = DeviceHelper.getModel();
        String sUuid = DeviceHelper.getDeviceId(true);
        String sOSVersion = DeviceHelper.getOsVersionName();

        JSONObject objCallBack = new JSONObject();
        objCallBack.put("status", "success");
        JSONObject objData = new JSONObject();
        objData.put("brand", sBrand);
        objData.put("model", sModel);
        objData.put("uuid", sUuid);
        // The OS name is fixed text; only the version is read from the device.
        objData.put("os", "Android");
        objData.put("osVersion", sOSVersion);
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
        // For example, callback "app.onInfo" gives
        // javascript:app.onInfo('{"status":"success","data":{...}}'), and the page receives the
        // JSON as one string argument that it must parse itself.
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
        // quote keeps quotes or backslashes in the message valid inside the JSON, and
        // escapeJsString then adds the second layer needed for the JavaScript string.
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
        // Backslashes are doubled first so the backslashes added for quotes and line breaks are
        // not doubled again. U+2028 and U+2029 end a line in older JavaScript string literals. %
        // becomes %25 because a javascript: URL is percent-decoded before it runs.
        return s.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r")
                .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029").replace("%", "%25");
    }
}
