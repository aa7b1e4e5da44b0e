/*
 * Plugin run through exec with the page's JSON params that closes the hosting page. exec records
 * the activity, WebView, request code, action and callback name, then finishes the activity; no
 * reply is sent to the page, and onActivityResult does nothing.
 */
package com.melrolix.jxmobileunifledplatform.plugin.closeweb;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.melrolix.library.jsinterface.base.YHXXJSPlugin;

import org.json.JSONObject;

/**
 * 关闭当前webView页面
 */
@NBSInstrumented
public class CloseWebPlugin implements YHXXJSPlugin {

    private Activity activityContext;
    private String action;
    private String callBackFunction = "";
    private WebView wv;
    private int requestCode;

    @Override
    public void exec(Activity activityContext, WebView wv, int requestCode, String params) {
        try {
            this.activityContext = activityContext;
            this.wv = wv;
            this.requestCode = requestCode;
            JSONObject paramsJson = NBSJSONObjectInstrumentation.init(params);
            action = paramsJson.getString("action");
            callBackFunction = paramsJson.optString("callback");
            activityContext.finish();
        } catch (Exception e) {
            // The catch also finishes the activity, so malformed params or a missing "action" key
            // (getString throws) still close the page.
            e.printStackTrace();
            activityContext.finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
