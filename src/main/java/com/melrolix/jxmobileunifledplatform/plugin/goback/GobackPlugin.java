/*
 * Plugin run through exec with the page's JSON params for the page's back action. It steps the
 * WebView one entry back in its history, and when no history is left it finishes the hosting
 * activity. The parsed action and callback are stored, but no reply is sent to the page.
 */
package com.melrolix.jxmobileunifledplatform.plugin.goback;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.melrolix.library.jsinterface.base.YHXXJSPlugin;

import org.json.JSONObject;

/**
 * webView返回上一页，无法返回时关闭当前页面
 */
@NBSInstrumented
public class GobackPlugin implements YHXXJSPlugin {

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
            if (wv.canGoBack()) {
                wv.goBack();
            } else {
                activityContext.finish();
            }
        } catch (Exception e) {
            // The catch repeats the same back-or-close choice, so a parse error such as a missing
            // "action" key does not stop navigation.
            e.printStackTrace();
            if (wv.canGoBack()) {
                wv.goBack();
            } else {
                activityContext.finish();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
