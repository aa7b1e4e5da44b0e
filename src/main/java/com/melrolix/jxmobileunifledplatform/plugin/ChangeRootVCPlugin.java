/*
 * Handles a web-page request by parsing its JSON for the action and callback names, building an
 * Intent for MainActivity, handing it to a launch call and then finishing the calling activity.
 * When parsing or launching throws, handleFailure builds a long toast with the error message and
 * sends a fail result to the page's callback as a javascript: URL. The fail payload is built as
 * JSON and then escaped, so it survives being wrapped in single quotes inside that URL.
 */
package com.melrolix.jxmobileunifledplatform.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Toast;

import com.growingio.android.sdk.a.a_2;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.melrolix.jxmobileunifledplatform.base.ui.MainActivity;
import com.melrolix.library.jsinterface.base.YHXXJSPlugin;

import org.json.JSONObject;

/**
 * Native界面(兼容Web页面)修改Root显示页面Webview/Activity插件
 *
 */
@NBSInstrumented
public class ChangeRootVCPlugin implements YHXXJSPlugin {


    private Activity activityContext;
    private String action;
    private int requestCode;
    private WebView wv;
    /**
     * Empty until exec reads the optional callback key; optString also yields an empty string when
     * the key is absent.
     */
    private String callBackFunction = "";
    @Override
    public void exec(Activity activityContext, WebView wv, int requestCode, String contentJson) {
        try {
            this.activityContext = activityContext;
            this.wv = wv;
            this.requestCode = requestCode;
            JSONObject content = NBSJSONObjectInstrumentation.init(contentJson);
            // getString throws when action is missing, which sends control to handleFailure before
            // the callback name has been read.
            action = content.getString("action");
            callBackFunction = content.optString("callback");
            gotoMainActivity();
        } catch (Exception e) {
            e.printStackTrace();
            handleFailure(e.getMessage());
        }
    }


    private void gotoMainActivity() {
        Intent intent = new Intent(activityContext,MainActivity.class);
        if (!(activityContext instanceof Context)) {
            activityContext.startActivity(intent);
        } else {
            a_2.a(((Context) activityContext), intent);
        }
        // Finishing the caller after the hand-off removes the web page's activity from the back
        // stack.
        activityContext.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    private void handleFailure(String action) {
        Toast toastMsg = Toast.makeText(activityContext, "Native接口层异常：" + action, Toast.LENGTH_LONG);
        if (!(toastMsg instanceof Toast)) {
            toastMsg.show();
        } else {
            a_2.a(toastMsg);
        }
        // JSONObject.quote turns the message into a JSON string literal, escaping any quotes
        // inside it and giving an empty string literal for a null message.
        String jsonStr = "{\"status\":\"fail\",\"data\":" + JSONObject.quote(action) + "}";
        String jsArg = escapeJsString(jsonStr);
        if (!(this.wv instanceof WebView)) {
            this.wv.loadUrl("javascript:" + callBackFunction + "('" + jsArg + "')");
        } else {
            a_2.a(((WebView) this.wv), "javascript:" + callBackFunction + "('" + jsArg + "')");
        }
    }

    private static String escapeJsString(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '%': sb.append("\\x25"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }



}
