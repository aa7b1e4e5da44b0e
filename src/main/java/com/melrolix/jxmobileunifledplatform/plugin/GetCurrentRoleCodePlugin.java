/*
 * Answers a web-page request with the id of the role the user currently has selected. exec parses
 * the request and looks up the stored current role id among the app's organisation roles.
 * handleRoleCode then sends a success JSON with that id to the page's callback, while parse or
 * send errors go through handleFailure as a fail JSON. Both results are escaped and delivered as a
 * javascript: URL on the WebView that exec stored in a field.
 */
package com.melrolix.jxmobileunifledplatform.plugin;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.growingio.android.sdk.a.a_2;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.melrolix.jxmobileunifledplatform.App;
import com.melrolix.jxmobileunifledplatform.constants.PrefKeys;
import com.melrolix.jxmobileunifledplatform.mainbusiness.entity.RoleEntity;
import com.melrolix.library.jsinterface.base.YHXXJSPlugin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接口功能：多角色登录给应用传递现在登录角色的唯一标识
 */
@NBSInstrumented
public class GetCurrentRoleCodePlugin implements YHXXJSPlugin {
    private Activity activityContext;
    private WebView wv;
    private String callBackFunction;

    @Override
    public void exec(Activity activityContext, WebView wv, int requestCode, String contentJson) {
        try {
            this.activityContext = activityContext;
            this.wv = wv;
            // Set before parsing so that handleFailure has a function name even when contentJson
            // cannot be parsed; optString falls back to the same value when callback is absent.
            callBackFunction = "XXXX";
            JSONObject contentObj = NBSJSONObjectInstrumentation.init(contentJson);
            callBackFunction = contentObj.optString("callback", "XXXX");
            // Only its presence matters: get throws JSONException when action is missing, which
            // routes to handleFailure.
            String action = (String) contentObj.get("action");
            String roleId = "";
            // The stored id is compared with each role's id, and a match is copied into roleId;
            // when nothing matches, the empty string is sent as data.
            for (RoleEntity roleEntity : App.getInstance().getOrgRoles()) {
                String currentRoleId = App.getPreferences().getString2(PrefKeys.getCurrentRoleKey());
                if (currentRoleId.equals(roleEntity.getRoleId())) {
                    roleEntity.getRoleName();
                    roleId = roleEntity.getRoleId();
                }
            }
            handleRoleCode(roleId);

        } catch (JSONException e) {
            e.printStackTrace();
            handleFailure(e.getMessage());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }


    /**
     * Builds {"data":roleId,"status":"success"} and escapes it for a single-quoted literal before
     * passing it to the callback; any exception while building or loading is reported as a fail
     * result instead.
     */
    public void handleRoleCode(String roleId) {
        try {
            JSONObject result = new JSONObject();
            result.put("data", roleId);
            result.put("status", "success");
            String jsonStr = !(result instanceof JSONObject) ? result.toString() : NBSJSONObjectInstrumentation.toString((JSONObject) result);
            String jsArg = escapeJsString(jsonStr);
            if (!(wv instanceof WebView)) {
                wv.loadUrl("javascript:" + callBackFunction + "('" + jsArg + "')");
            } else {
                a_2.a(((WebView) wv), "javascript:" + callBackFunction + "('" + jsArg + "')");
            }
        } catch (Exception e) {
            e.printStackTrace();
            handleFailure(e.getMessage());
        }
    }

    public void handleFailure(String data) {
        // The fail payload has the same shape as the success one, with status set to fail.
        // JSONObject.quote makes the message a valid JSON string and turns a null message into an
        // empty string.
        String jsonStr = "{\"status\":\"fail\",\"data\":" + JSONObject.quote(data) + "}";
        String jsArg = escapeJsString(jsonStr);
        if (!(wv instanceof WebView)) {
            wv.loadUrl("javascript:" + callBackFunction + "('" + jsArg + "')");
        } else {
            a_2.a(((WebView) wv), "javascript:" + callBackFunction + "('" + jsArg + "')");
        }
    }

    /**
     * Backslash, single quote, CR, LF and the JavaScript line terminators U+2028 and U+2029 are
     * escaped, and % becomes \x25, so the JSON stays one intact single-quoted literal inside the
     * javascript: URL.
     */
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
