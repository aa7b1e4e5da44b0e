/*
 * Lets a web page start a barcode scan and receive the decoded text through a JavaScript callback.
 * exec stores the activity, WebView, request code and callback name in fields. It launches
 * CaptureActivity only when the host is a BasePermissionActivity that reports camera permission as
 * granted. The host must forward the result to onActivityResult on this same instance, which
 * reuses those fields, so exec has to run first. Both outcomes are sent as a small JSON object
 * with status and data, loaded into the WebView as a javascript: URL.
 */
package com.melrolix.library.jsinterface.plugin.barcode;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.zxing.client.android.CaptureActivity;
import com.growingio.android.sdk.a.a_2;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.melrolix.library.jsinterface.base.BasePermissionActivity;
import com.melrolix.library.jsinterface.base.YHXXJSPlugin;

import org.json.JSONObject;

@NBSInstrumented
public class ScanBarcodePlugin implements YHXXJSPlugin {

    private int requestCode;
    private String action;
    private Activity activityContext;
    private WebView wv;
    /**
     * optString gives "" when "callback" is absent, so the URL then begins "javascript:(".
     */
    private String callBackFunction = "";

    @Override
    public void exec(Activity contextActivity, WebView wv, int code, String requestParameters) {
        try {
            activityContext = contextActivity;
            this.wv = wv;
            this.requestCode = code;

            //parameter parsing
            JSONObject parameters = NBSJSONObjectInstrumentation.init(requestParameters);
            action = parameters.getString("action");
            callBackFunction = ((JSONObject)parameters).optString("callback");
            if (contextActivity instanceof BasePermissionActivity) {
                BasePermissionActivity activity = (BasePermissionActivity) contextActivity;
                // If permission is refused, or the activity is not a BasePermissionActivity,
                // nothing is launched and no callback is sent.
                if (activity.permissionCheck(new String[]{Manifest.permission.CAMERA})) {
                    startScanBarcode();
                }
            }

        } catch (Exception err) {
            err.printStackTrace();
            handleFailure(err.getMessage());
        }
    }

    private void startScanBarcode() {
        Intent intent = new Intent(activityContext, CaptureActivity.class);
        activityContext.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            StringBuffer buffer = new StringBuffer();
            // Only the presence of extras decides that a success payload is sent; a missing
            // barcodeInfo extra is sent as an empty string.
            if(data != null && data.getExtras()!=null) {
                String barcodeInfo = data.getExtras().getString("barcodeInfo", "");
                buffer.append("{\"status\":\"success\",\"data\":" + "\"" + escapeForCallback(barcodeInfo) + "\"" + "}");
                String url = "javascript:"+callBackFunction+ "('"+buffer.toString() +"')";
                // 经GrowingIO代理加载
                if (!(wv instanceof WebView)) {
                    wv.loadUrl(url);
                } else {
                    a_2.a((WebView) wv, url);
                }
            }
        } catch (Exception err) {
            err.printStackTrace();
            handleFailure(err.getMessage());
        }

    }

    /**
     * A null message is escaped to null and so appears in the payload as the text null.
     */
    private void handleFailure(String message) {
        Toast toast = Toast.makeText(activityContext, "Native接口层异常：" + message, Toast.LENGTH_LONG);
        if (!(toast instanceof Toast)) {
            toast.show();
        } else {
            a_2.a((Toast) toast);
        }
        StringBuffer buffer = new StringBuffer();
        buffer.append("{\"status\":\"fail\",\"data\":" + "\"" + escapeForCallback(message) + "\"" + "}");
        String url = "javascript:"+callBackFunction+"('"+buffer.toString() +"')";
        if (!(wv instanceof WebView)) {
            wv.loadUrl(url);
        } else {
            a_2.a((WebView) wv, url);
        }
    }

    // 先按JSON字符串转义，再按JS单引号字符串转义
    private static String escapeForCallback(String value) {
        if (value == null) {
            return null;
        }
        String json = value.replace("\\", "\\\\").replace("\"", "\\\"")
                .replace("\n", "\\n").replace("\r", "\\r");
        // The second pass fits the JSON text inside the single-quoted JS literal: a"b becomes a\"b
        // and then a\\\"b, which JS reads as a\"b and JSON as a"b. A % becomes %25 so that it
        // reads back as % if the URL is percent-decoded.
        return json.replace("\\", "\\\\").replace("'", "\\'").replace("%", "%25");
    }

}
