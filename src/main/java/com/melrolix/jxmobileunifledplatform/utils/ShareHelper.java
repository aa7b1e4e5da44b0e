/*
 * Packs a share title, text, link and icon link into a JSON command with action share and callback
 * shareLouceng. Its string form goes to a fresh SharePlugin together with the stored activity, a
 * newly created WebView and request code 2001.
 */
package com.melrolix.jxmobileunifledplatform.utils;

import android.app.Activity;
import android.webkit.WebView;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.melrolix.jxmobileunifledplatform.plugin.share.SharePlugin;

import org.json.JSONObject;

@NBSInstrumented
public class ShareHelper {

    private Activity activity;

    public ShareHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Any exception, including JSON errors or failures inside the plugin, is printed and
     * swallowed, so callers get no signal that sharing failed.
     */
    public void share(String shareTitle, String shareContent, String shareURL, String shareIconURL) {
        try {
            JSONObject params = new JSONObject();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("shareTitle", shareTitle);
            jsonObject.put("shareContent", shareContent);
            jsonObject.put("shareURL", shareURL);
            jsonObject.put("shareIconURL", shareIconURL);
            params.put("parameter", jsonObject);
            params.put("action", "share");
            params.put("callback", "shareLouceng");
            SharePlugin plugin = new SharePlugin();
            WebView webView = new WebView(activity);
            plugin.exec(activity, webView, 2001, NBSJSONObjectInstrumentation.toString(params));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
