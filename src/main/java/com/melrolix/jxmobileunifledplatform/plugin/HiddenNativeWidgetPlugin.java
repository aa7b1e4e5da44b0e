/*
 * Hides native views named by a web page. exec reads a comma-separated list of view id names from
 * parameter.android, resolves each name to a resource id in the app package, and sets any matching
 * view found in the activity to GONE. No result is sent back to the page.
 */
package com.melrolix.jxmobileunifledplatform.plugin;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.melrolix.library.jsinterface.base.YHXXJSPlugin;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class HiddenNativeWidgetPlugin implements YHXXJSPlugin {
    private Activity activityContext;
    private WebView wv;
    private String callBackFunction;

    @Override
    public void exec(Activity activityContext, WebView wv, int requestCode, String contentJson) {
        try {
            this.activityContext = activityContext;
            this.wv = wv;
            JSONObject content = NBSJSONObjectInstrumentation.init(contentJson);
            String action = content.optString("action");
            JSONObject jsonObject=content.optJSONObject("parameter");
            // For example "title_bar,back_btn" hides both views. A name with no id in the package,
            // or an id that is not in this activity's layout, finds no view and is skipped.
            String zujianString=jsonObject.optString("android");
            String[]zujians=zujianString.split(",");
            if(zujians!=null&&zujians.length>0){
                for(String zujian:zujians){
                    int id= activityContext.getResources().getIdentifier(zujian,"id",activityContext.getPackageName());
                    View hiddenView=activityContext.findViewById(id);
                    if(hiddenView!=null){
                        hiddenView.setVisibility(View.GONE);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
