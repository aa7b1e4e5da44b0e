/*
 * Opens the login screen on request from page JavaScript. exec parses the action and callback from
 * the JSON message, then passes an Intent for LoginActivity to a_2.a. Nothing is sent back to the
 * page on success, and onActivityResult is empty, so no result returns through this plugin. Only
 * an exception leads to handleFailure, which shows a toast and calls the page callback with a fail
 * status.
 */
package com.melrolix.jxmobileunifledplatform.plugin.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Toast;

import com.growingio.android.sdk.a.a_2;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.melrolix.jxmobileunifledplatform.base.ui.LoginActivity;
import com.melrolix.jxmobileunifledplatform.utils.LogManager;
import com.melrolix.library.jsinterface.base.YHXXJSPlugin;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 登录界面
 */
@NBSInstrumented
public class LoginPlugin implements YHXXJSPlugin {

    private Activity activityContext;
    private WebView wv;
    private int requestCode;
    private String callBackFunction = "";
    private String action;



    @Override
    public void exec(Activity activity, WebView webWiew, int intArgt, String jString) {
        try {
            this.activityContext=activity;
            this.wv = webWiew;
            this.requestCode = intArgt;
            JSONObject obj = NBSJSONObjectInstrumentation.init(jString);
            // A missing "action" key throws here, before the Intent is built, so the login screen
            // is not requested.
            action = obj.getString("action");
            callBackFunction = obj.optString("callback");
            a_2.a((Context) activity, new Intent(activity, LoginActivity.class));
            LogManager log = new LogManager(activity);
            HashMap<String,String> map = new HashMap<>();
            map.put("timestamp",System.currentTimeMillis()+"");
        } catch (Exception e) {
            e.printStackTrace();
            handleFailure(e.getMessage());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
    /**
     * A null exception message is concatenated as the text "null". With callback "onLogin" this
     * gives javascript:onLogin('{"status":"fail","data":"null"}').
     */
    private void handleFailure(String msg) {
        a_2.a(Toast.makeText(activityContext, "Native接口层异常："+ msg, Toast.LENGTH_LONG));

        String data = "{\"status\":\"fail\",\"data\":\""+ msg+"\"}";
        String finalCallStr = "javascript:" + callBackFunction + "('" + data + "')";
        a_2.a(wv, finalCallStr);
    }

}
