/*
 * Opens a place in the Baidu Map app on request from page JavaScript. It reads AppScheme and
 * AppUrl from the "parameter" object, joins them into a URI, and passes an Intent for that URI,
 * limited to the com.baidu.BaiduMap package, to a_2.a. This happens only when isInstallByread
 * finds that package. Otherwise, or on any exception, it shows a not-installed toast.
 */
package com.melrolix.jxmobileunifledplatform.plugin.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.Toast;

import com.growingio.android.sdk.a.a_2;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.melrolix.library.jsinterface.base.YHXXJSPlugin;

import java.io.File;

import org.json.JSONObject;

/**
 * 百度地图详情
 */
@NBSInstrumented
public class BaiduMapPlugin implements YHXXJSPlugin {
    private Activity activityContext;
    private WebView wv;
    private int requestCode;
    private String callBackFunction = "";
    private String action;

    @Override
    public void exec(Activity activityContext, final WebView wv, int requestCode, String jsonData) {
        try {
            this.activityContext = activityContext;
            this.wv = wv;
            this.requestCode = requestCode;
            JSONObject obj = NBSJSONObjectInstrumentation.init(jsonData);
            action = obj.getString("action");
            callBackFunction = obj.optString("callback");
            // optJSONObject returns null when "parameter" is absent. The next optString call then
            // throws, and the catch block shows the same not-installed toast.
            JSONObject obj0 = obj.optJSONObject("parameter");
                String appScheme = obj0.optString("AppScheme");
                String appUrl = obj0.optString("AppUrl");

            if (isInstallByread("com.baidu.BaiduMap")){

                Intent intent = new Intent();
                intent.setData(Uri.parse(appScheme+appUrl));
                intent.setPackage("com.baidu.BaiduMap");

                a_2.a((Context) activityContext, intent);
            }else {
                a_2.a(Toast.makeText(activityContext, "未检测到百度地图客户端，请先下载安装", Toast.LENGTH_SHORT));
            }

        } catch (Exception e){
            e.printStackTrace();
            a_2.a(Toast.makeText(activityContext, "未检测到百度地图客户端，请先下载安装", Toast.LENGTH_SHORT));

        }

    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {

    }

    /**
     * getPackageInfo with flags 0 throws NameNotFoundException when the package is absent. Only
     * that exception maps to false; any other exception propagates to exec's catch.
     */
    private boolean isInstallByread(String packageName) {
        try {
            activityContext.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
