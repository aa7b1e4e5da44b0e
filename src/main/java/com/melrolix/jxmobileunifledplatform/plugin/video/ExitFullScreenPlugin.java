/*
 * Lets a page close a video's full-screen view. exec parses the JSON params, keeps the web view
 * and callback name, and, when the host activity is a WebViewActivity with a non-null
 * customViewCallback, calls onCustomViewHidden on it. No callback is sent when this succeeds. Only
 * an exception during parsing or that call yields a fail callback carrying the exception message.
 * With another activity type or a null callback, the call does nothing.
 */
package com.melrolix.jxmobileunifledplatform.plugin.video;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.webkit.WebView;

import com.growingio.android.sdk.a.a_2;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.melrolix.jxmobileunifledplatform.constants.ApiConfig;
import com.melrolix.jxmobileunifledplatform.base.ui.WebViewActivity;
import com.melrolix.library.jsinterface.base.YHXXJSPlugin;

import org.json.JSONObject;

/**
 * 描述：视频退出全屏
 */
@NBSInstrumented
public class ExitFullScreenPlugin implements YHXXJSPlugin {
    private final String TAG = getClass().getSimpleName();
    private Activity activityContext;
    private WebView wv;
    private int requestCode;
    private String action;
    private String callBackFunction = "";

    @Override
    public void exec(Activity ctx, WebView wv, int requestCode, String params) {
        try {
            if (ApiConfig.debugEnabled) Log.d("CESHI", "exit插件调用01");

            activityContext = ctx;
            this.wv = wv;
            this.requestCode = requestCode;
            final JSONObject param = NBSJSONObjectInstrumentation.init(params);
            // getString throws if "action" is absent, so the request ends in the fail callback
            // before the full-screen check is reached.
            action = param.getString("action");
            callBackFunction = param.optString("callback");

            // The returned array is not kept; only "action" and "callback" are read from the
            // params.
            param.optJSONArray("parameter");

            if (ctx instanceof WebViewActivity) {//视频退出全屏的情况
                // The callback field is null while no full-screen view is shown, so this check
                // makes an exit request outside full screen a no-op.
                if (((WebViewActivity) ctx).customViewCallback != null) {
                    if (ApiConfig.debugEnabled) Log.d("CESHI", "exit插件调用02");
                    ((WebViewActivity) ctx).customViewCallback.onCustomViewHidden();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            handleFailure(e.getMessage());
        }
    }

    /**
     * 回调失败
     */
    private void handleFailure(String msg) {
        // Example: msg "boom" gives callback('{"status":"fail","data":"boom"}'), with
        // callBackFunction as set by the last exec.
        String respResult = "{\"status\":\"fail\",\"data\":\"" + msg + "\"}";
        if (!(wv instanceof WebView)) {
            wv.loadUrl("javascript:" + callBackFunction + "('" + respResult + "')");
        } else {
            a_2.a((android.webkit.WebView) wv, "javascript:" + callBackFunction + "('" + respResult + "')");
        }
    }

    @Override
    public void onActivityResult(int i, int i1, Intent intent) {

    }
}
