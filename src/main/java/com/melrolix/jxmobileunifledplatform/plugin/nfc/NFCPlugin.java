/*
 * Runs an identity-collection activity in another installed app for a web page and returns the
 * outcome to the page. exec copies six fields from the JSON "parameter" object into intent extras
 * and launches that app's activity for a result. If the package is not installed, it instead
 * offers a dialog to download the app through a browser. onActivityResult accepts only the stored
 * request code. On success it calls the page's JavaScript callback with a success JSON holding the
 * returned idCard data; otherwise it shows a toast. Exceptions in exec show a toast and send a
 * fail JSON to the callback.
 */
package com.melrolix.jxmobileunifledplatform.plugin.nfc;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.Html;
import android.webkit.WebView;
import android.widget.Toast;

import com.growingio.android.sdk.a.a_2;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.melrolix.jxmobileunifledplatform.constants.AppUpdateManager;
import com.melrolix.jxmobileunifledplatform.common.Constants;
import com.melrolix.jxmobileunifledplatform.utils.DeviceHelper;
import com.melrolix.library.jsinterface.base.YHXXJSPlugin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 *  调用 NFC
 */
@NBSInstrumented
public class NFCPlugin implements YHXXJSPlugin {
    /**
     * Set in exec and read later in onActivityResult, so exec must run before a result arrives. A
     * second exec overwrites it.
     */
    private String callBackFunction ="";
    private WebView wv;
    private String action;
    /**
     * Kept so onActivityResult can tell this plugin's result apart from other results.
     */
    private int requestCode;
    private Activity activityContext;

    @Override
    public void exec(Activity activityContext, WebView wv, int requestCode, String jsonString) {
        try {
            this.activityContext=activityContext;
            this.wv=wv;
            this.requestCode=requestCode;

            JSONObject json= NBSJSONObjectInstrumentation.init(jsonString);
            action=json.getString("action");
            callBackFunction=json.optString("callback");


            // optJSONObject returns null when "parameter" is absent. The optString calls below
            // then throw, and the catch turns this into a failure callback.
            JSONObject jsonObject=json.optJSONObject("parameter");

            // Each field defaults to "" when missing, so the intent always carries all six extras.
            String transactionID=jsonObject.optString("transactionID");
            String billId=jsonObject.optString("billId");
            String account=jsonObject.optString("account");
            String channelCode=jsonObject.optString("channelCode");
            String provinceCode=jsonObject.optString("provinceCode");
            String  signature=jsonObject.optString("signature");

            // The package is checked first so that the explicit component below is launched only
            // when it is installed.
            if(isAvilible(activityContext,"com.asiainfo.cm10085"))//判断当前手机是否安装10085实名信息采集APP
            {
                Intent intent=new Intent();
                ComponentName cn = new ComponentName("com.asiainfo.cm10085","com.asiainfo.cm10085.IdentityAuthenticationActivity");
                intent.setComponent(cn);
                intent.putExtra("transactionID",transactionID);
                intent.putExtra("billId",billId);
                intent.putExtra("account",account);
                intent.putExtra("channelCode",channelCode);
                intent.putExtra("provinceCode",provinceCode);
                intent.putExtra("signature",signature);
                // The outcome comes back with this requestCode, which onActivityResult compares
                // against the stored one.
                activityContext.startActivityForResult(intent,requestCode);

            }else{
                String downloadApkUrl= Constants.shareUrl;
                alertDownloadMsg("本机未安装10085实名信息采集app，是否下载？",downloadApkUrl);
            }

        } catch (Exception e) {
            e.printStackTrace();
            handleFailure(e.getMessage());
        }

    }

    /**
     * @param packageName 包名
     * @return true 存在，false 不存在
     */
    private boolean isAvilible(Activity context , String packageName) {
        // Collects the package name of every installed package and checks the list for the target.
        // A null package list gives false.
        final PackageManager packageManager = context.getPackageManager();//获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);//获取所有已安装程序的包信息
        List<String> pName = new ArrayList<String>();//用于存储所有已安装程序的包名
        // 从packageinfo中获取包名并存入pName
        if(pinfo != null){
            for(int i=0;i < pinfo.size(); i++){
                String pn = pinfo.get(i).packageName;
                pName.add(pn);
            }
        }
        return pName.contains(packageName);//判断pName中是否有目标程序的包名，有TRUE，没有FALSE
    }

    /**
     * Confirming opens the download URL in a browser. The negative button does nothing further,
     * and the dialog closes on the click.
     */
    private void alertDownloadMsg(String msg, final String apkDownloadUrl) {
        android.support.v7.app.AlertDialog.Builder mDialogBuilder=new android.support.v7.app.AlertDialog.Builder(activityContext)
                .setTitle(msg)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton("确定",new DialogInterface.OnClickListener(){

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        a_2.a(this, arg0, arg1);
                        downloadByBrowser(apkDownloadUrl);
                    }})
                .setNegativeButton("返回",new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        a_2.a(this, arg0, arg1);

                    }});
        mDialogBuilder.show();
    }

    /**
     * Uses AppUpdateManager on OS version code 9 and above. If that throws, it shows a toast and
     * falls back to the browser.
     */
    private void download(String downloadUrl) {
        if(DeviceHelper.getOsVersionCode()>=9)
        {
            try
            {
                Toast toast=Toast.makeText(activityContext,"开始下载...",Toast.LENGTH_LONG);
                if(toast instanceof Toast){
                    a_2.a((Toast)toast);
                }else{
                    toast.show();
                }
                AppUpdateManager appUpdateManager=new AppUpdateManager();
                appUpdateManager.downloadApk(activityContext,downloadUrl);
            }catch (Exception e)
            {
                Toast toast=Toast.makeText(activityContext,"下载出现问题，正在为您转向浏览器继续下载！",Toast.LENGTH_SHORT);
                if(toast instanceof Toast){
                    a_2.a((Toast)toast);
                }else{
                    toast.show();
                }
                downloadByBrowser(downloadUrl);
            }
        }else{
            // Versions below 9 go straight to the browser.
            downloadByBrowser(downloadUrl);
        }
    }

    private void downloadByBrowser(String downloadApkUrl){
        // Html.fromHtml decodes HTML entities before the URI is parsed. For example
        // "a?x=1&amp;y=2" becomes "a?x=1&y=2".
        Uri uri = Uri.parse(Html.fromHtml(downloadApkUrl).toString());
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setData(uri);
        // Targets the stock browser activity explicitly first.
        intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
        try
        {
            if(activityContext instanceof Context){
                a_2.a((Context)activityContext, intent);
            }else{
                activityContext.startActivity(intent);
            }
        }catch (Exception e)
        {
            // Clearing the component lets the system pick any activity that handles VIEW for this
            // URI. If that also fails, the exception propagates to the caller.
            intent.setComponent(null);
            if(activityContext instanceof Context){
                a_2.a((Context)activityContext, intent);
            }else{
                activityContext.startActivity(intent);
            }
        }
    }

    //接收10085实名信息采集APP返回的结果
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        try
        {
            // Results with other request codes are ignored.
            if(requestCode==this.requestCode)
            {
                // A missing "result" extra counts as failure because of the false default.
                boolean verifyResult = data.getBooleanExtra("result", false);
                String idCard = data.getStringExtra("idCard");
                if(verifyResult)//采集成功
                {
                    JSONObject jsonObject=new JSONObject();
                    jsonObject.put("status","success");
                    // idCard must hold a JSON object string, which is nested under "data". If it
                    // does not parse, the catch shows the failure toast and the page is not called
                    // back.
                    jsonObject.put("data",NBSJSONObjectInstrumentation.init(idCard));
                    // The page receives callback('{"status":"success","data":{...}}'), with the
                    // JSON escaped for the single-quoted literal.
                    String url= "javascript:"+this.callBackFunction +"('"+escapeJsString(jsonObject instanceof JSONObject ? NBSJSONObjectInstrumentation.toString((JSONObject)jsonObject) : jsonObject.toString())+"')";
                    if(wv instanceof WebView){
                        a_2.a((WebView)wv, url);
                    }else{
                        ((WebView)wv).loadUrl( url);
                    }

                }else{
                    // On failure the user only sees a toast, and the page's callback is not
                    // invoked.
                    Toast toast=Toast.makeText(activityContext,"实名信息采集失败",Toast.LENGTH_LONG);
                    if(toast instanceof Toast){
                        a_2.a((Toast)toast);
                    }else{
                        toast.show();
                    }
                }
            }
        }catch (Exception e)
        {
            // Any exception here, including one from a null result intent, ends in the same
            // failure toast.
            e.printStackTrace();
            Toast toast=Toast.makeText(activityContext,"实名信息采集失败",Toast.LENGTH_LONG);
            if(toast instanceof Toast){
                a_2.a((Toast)toast);
            }else{
                toast.show();
            }
        }
    }

    /**
     * 失败回调
     */
    private void handleFailure(String errorMsg) {
        // The user sees the raw error message in a toast, and the page also gets the fail JSON
        // through its callback.
        Toast toast=Toast.makeText(activityContext,"Native接口层异常："+errorMsg,Toast.LENGTH_LONG);
        if(toast instanceof Toast){
            a_2.a((Toast)toast);
        }else{
            toast.show();
        }
        String callBackMsg="{\"status\":\"fail\",\"data\":"+JSONObject.quote(errorMsg)+"}";
        String url= "javascript:"+this.callBackFunction +"('"+escapeJsString(callBackMsg)+"')";
        if(wv instanceof WebView){
            a_2.a((WebView)wv, url);
        }else{
            ((WebView)wv).loadUrl( url);
        }
    }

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

}
