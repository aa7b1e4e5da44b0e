/*
 * Lets a web page set the menu items that its hosting screen shows, and runs the chosen item back
 * in the page. exec reads the JSON request and builds WebMenu entries from the "parameter" array.
 * It hands them, with a click listener, to a WebViewActivity host, or to the MessageFragment
 * tagged "msg" inside a MainActivity. A click runs the item's menuAction in the stored WebView as
 * a JavaScript function with no arguments. If exec throws, the page's callback receives a
 * fail-status JSON. Later clicks and failures reach the WebView from the latest exec call.
 */
package com.melrolix.jxmobileunifledplatform.plugin.moremenu;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.growingio.android.sdk.a.a_2;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.melrolix.jxmobileunifledplatform.R;
import com.melrolix.jxmobileunifledplatform.base.ui.MainActivity;
import com.melrolix.jxmobileunifledplatform.base.ui.MessageFragment;
import com.melrolix.jxmobileunifledplatform.base.ui.WebViewActivity;
import com.melrolix.library.jsinterface.base.YHXXJSPlugin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@NBSInstrumented
public class MoreMenuPlugin implements YHXXJSPlugin {
    /**
     * Starts empty, and optString also yields "" when "callback" is absent, so handleFailure can
     * always build a URL.
     */
    private String callBackFunction ="";
    private WebView wv;
    private String action;
    private int requestCode;
    private Activity activityContext;

    /**
     * A new list is built on every exec call and handed to the host, so earlier menus are replaced
     * rather than merged.
     */
    private List<WebMenu> webMenuList;

    @Override
    public void exec(Activity activityContext, WebView wv, int requestCode, String jsonString) {
        try
        {
            this.activityContext=activityContext;
            this.wv=wv;
            this.requestCode=requestCode;

            JSONObject json= NBSJSONObjectInstrumentation.init(jsonString);
            action=json.getString("action");
            callBackFunction=json.optString("callback");

            JSONArray jsonArray=json.optJSONArray("parameter");
            // An empty array hides the home "more" icon, but the empty list is still passed to the
            // hosts below.
            if(jsonArray.length()==0&&activityContext instanceof MainActivity)//0菜单不显示右边的更多
            {
                MainActivity mainActivity= (MainActivity) activityContext;
                mainActivity.findViewById(R.id.home_custom_more_iv).setVisibility(View.GONE);
            }

            webMenuList=new ArrayList<>();
            for (int i=0;i<jsonArray.length();i++)
            {
                JSONObject jsonObject=jsonArray.getJSONObject(i);
                String name=jsonObject.getString("menuName");
                String menuAction=jsonObject.getString("menuAction");
                WebMenu webMenu=new WebMenu();
                webMenu.setMenuName(name);
                webMenu.setMenuAction(menuAction);
                webMenuList.add(webMenu);
            }

            // The two host checks are independent, and an activity of neither type gets no menus.
            if(activityContext instanceof WebViewActivity)//WebViewActivity
            {
                WebViewActivity mActivity = (WebViewActivity) activityContext;
                mActivity.setWebMenus(webMenuList, new OnClickWebMenuListener() {
                    @Override
                    public void onClick(String menuAction) {
                        handleSuccess(menuAction);
                    }
                });
            }

            if(activityContext instanceof MainActivity)//MessageFragment
            {
                MainActivity mActivity = (MainActivity) activityContext;
                // The fragment is looked up by the "msg" tag in MainActivity's support fragment
                // manager.
                MessageFragment messageFragment=(MessageFragment)mActivity.getSupportFragmentManager().findFragmentByTag("msg");
                messageFragment.setWebMenus(webMenuList, new OnClickWebMenuListener() {
                    @Override
                    public void onClick(String menuAction) {
                        handleSuccess(menuAction);
                    }
                });
            }

        }catch (Exception e)
        {
            e.printStackTrace();
            handleFailure(e.getMessage());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * 成功回调
     */
    private void handleSuccess(String menuAction) {
        // menuAction is inserted as-is, so it must be a bare function name; for example "openHelp"
        // becomes "javascript:openHelp()".
        String url="javascript:"+menuAction+"()";
        if(wv instanceof WebView){
            a_2.a((WebView)wv, url);
        }else{
            ((WebView)wv).loadUrl( url);
        }
    }


    /**
     * 失败回调
     */
    private void handleFailure(String errorMsg) {
        // JSONObject.quote turns the message into a JSON string literal, with null becoming "".
        // For example "bad" gives {"status":"fail","data":"bad"}.
        String callBackMsg="{\"status\":\"fail\",\"data\":"+JSONObject.quote(errorMsg)+"}";
        // The JSON is passed inside single quotes, so it is escaped first to keep quotes and line
        // breaks from ending the JS string.
        String url= "javascript:"+this.callBackFunction +"('"+escapeJsString(callBackMsg)+"')";
        if(wv instanceof WebView){
            a_2.a((WebView)wv, url);
        }else{
            ((WebView)wv).loadUrl( url);
        }
    }

    /**
     * Escapes text for a single-quoted JavaScript literal inside a javascript: URL. For example
     * "it's 50%" becomes "it\'s 50\x25". The % is written as \x25 so that it cannot be read as a
     * URL percent escape.
     */
    private static String escapeJsString(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\') {
                sb.append("\\\\");
            } else if (c == '\'') {
                sb.append("\\'");
            } else if (c == '\n') {
                sb.append("\\n");
            } else if (c == '\r') {
                sb.append("\\r");
            } else if (c == '%') {
                sb.append("\\x25");
            } else if (c == (char) 0x2028 || c == (char) 0x2029 || c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Hosts call this with the clicked item's menuAction.
     */
    public interface OnClickWebMenuListener{
        void onClick(String menuAction);
    }

}
