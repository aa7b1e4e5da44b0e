/*
 * Lets web page script share one image to WeChat Moments, WeChat friends or QQ, or save it
 * locally, through a dialog. exec reads the request JSON into fields, then shows a dialog that is
 * built once and cached in mShareDialog. Each platform button starts a ShareSDK image share. Its
 * listener reports back to the page by loading a javascript: URL that calls the request's callback
 * name, through handleShareSuccess or handleFailure. image, imageUrl and callBackFunction are
 * shared state: every exec call overwrites them, and the click and share listeners read them
 * later. Two helpers check by package name whether the WeChat or QQ clients are installed.
 */
package com.melrolix.jxmobileunifledplatform.plugin.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.growingio.android.sdk.a.a_2;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.melrolix.jxmobileunifledplatform.R;
import com.melrolix.jxmobileunifledplatform.utils.GlideHelper;
import com.melrolix.jxmobileunifledplatform.utils.ImageHelper;
import com.melrolix.library.jsinterface.base.YHXXJSPlugin;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 常用分享插件
 *
 */
@NBSInstrumented
public class CustomSharePlugin implements YHXXJSPlugin {

    /**
     * Set on each exec call; the dialog, the toasts and the ImageHelper instances all use it.
     */
    private Activity activityContext;
    /**
     * Created on the first showCustomShareDialog call and reused afterwards, so its preview
     * picture shows the image or imageUrl of that first request only.
     */
    private Dialog mShareDialog;    //分享弹出框
    /**
     * Name of the page's JavaScript function; both result paths build a javascript: URL that calls
     * it with a quoted JSON string.
     */
    private String callBackFunction;
    /**
     * Base64 image data; when non-empty it takes precedence over imageUrl for the dialog preview.
     */
    private String image;           // 图片
    /**
     * Read at click time by every share and save action, so it holds the latest exec value even
     * when the preview was built from an earlier request.
     */
    private String imageUrl;        //图片路径

    /**
     * Target of the result callbacks; replaced on each exec call.
     */
    private WebView wv;//webview引用

    @Override
    public void exec(Activity ctx,  WebView view, int type, String data) {

        try {
            this.activityContext = ctx;
            this.wv = view;//添加引用

            // Invalid data, or a missing action or parameter key below, throws JSONException; it
            // is only logged and no dialog is shown.
            JSONObject dataJson = NBSJSONObjectInstrumentation.init(data);
            String action = (String) dataJson.get("action");
            // Without a callback key the name defaults to XXXX, and results are sent to that
            // function.
            callBackFunction = dataJson.optString("callback", "XXXX"); //回调函数
            JSONObject paramJson = dataJson.getJSONObject("parameter");
            // optString returns an empty string for an absent key, which the preview code treats
            // as no Base64 data.
            image = paramJson.optString("image");           // 图片
            imageUrl = paramJson.optString("imageUrl");  //图片路径

            showCustomShareDialog();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * 显示自定义分享窗口
     */
    private void showCustomShareDialog() {
        // Lazy creation, so initShareDialog sees activityContext and the image fields from the
        // exec call that first opens the dialog.
        if (mShareDialog == null) {
            initShareDialog();        //如果dialogview未初始化,则初始化
        }
        if(mShareDialog instanceof Dialog) {
            a_2.a(mShareDialog);
        }else{

        mShareDialog.show() ;
        }
    }

    private void initShareDialog() {

        // These two flags let a tap outside the dialog or the Back key close it, and no callback
        // reaches the page in that case.
        mShareDialog = new Dialog(activityContext, R.style.CustomDialog);
        mShareDialog.setCanceledOnTouchOutside(true);
        mShareDialog.setCancelable(true);

        //获取屏幕分辨率
        DisplayMetrics dm = new DisplayMetrics();
        // Only widthPixels is used below; the display height is never read.
        activityContext.getWindowManager().getDefaultDisplay().getMetrics(dm);

        //设置分辨率比例
        int width = dm.widthPixels;
        int setWidth = dm.widthPixels;

        //设置Dialog尺寸 布局样式
        WindowManager.LayoutParams params = mShareDialog.getWindow().getAttributes();
        // The height comes from the screen width: a 1080-pixel-wide display gives (int)(1080 *
        // 0.95) = 1026. The setLayout call at the end of this method later sets width and height
        // to WRAP_CONTENT.
        params.height = (int) (setWidth * 0.95);
        Window window = mShareDialog.getWindow();
        window.setAttributes(params);
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.share_animation);
        // Dims the activity behind the dialog by 80 percent.
        window.setDimAmount(0.8f);

        //获取布局视图并设置监听事件
        View view = View.inflate(activityContext, R.layout.custom_share, null);
        ImageView picView = (ImageView) view.findViewById(R.id.iv_pic_shared);  //分享图片
        LinearLayout shareLayout = (LinearLayout) view.findViewById(R.id.ll_share_platform);

        //自定义图片加载类
        if (TextUtils.isEmpty(image)) {
            // With no Base64 data, Glide loads imageUrl circle-cropped and shows pic_error both
            // while loading and when the load fails.
            GlideHelper.getRequestManager(activityContext.getApplicationContext())
                    .load(imageUrl)
                    .circleCrop()
                    .error(R.drawable.pic_error)
                    .placeholder(R.drawable.pic_error)
                    .into(picView);
        } else {
            // Base64 data wins over imageUrl for the preview; ImageHelper does the decoding.
            picView.setImageBitmap(new ImageHelper(activityContext).decodeBase64Image(image));
        }

        view.findViewById(R.id.tv_circle_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                a_2.a(this, view);
                // Only the share's onComplete dismisses the dialog, so it stays open after an
                // error or a cancel.
                share_CircleFriend();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        view.findViewById(R.id.tv_weixin_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                a_2.a(this, view);

                share_WxFriend();

                NBSEventTraceEngine.onClickEventExit();
            }
        });
        view.findViewById(R.id.tv_qq_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                a_2.a(this, view);

                // Share type and outcome reporting for QQ differ slightly from the WeChat paths;
                // see share_QQFriend.
                share_QQFriend();

                NBSEventTraceEngine.onClickEventExit();
            }
        });
        view.findViewById(R.id.ll_savelocal_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                a_2.a(this, view);
                //保存图片
                File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/huiBuy/imgs/");
                // The folder is created on demand before ImageHelper writes into it.
                if (!file.exists()) {
                    file.mkdirs();
                }
                // The saved picture comes from imageUrl; the Base64 image field is not passed to
                // this call.
                new ImageHelper(activityContext).saveImageFromUrl(CustomSharePlugin.this, activityContext, imageUrl, file.getAbsolutePath());
                //隐藏对话框
                if (mShareDialog != null && mShareDialog.isShowing()) {
                    // Closes the dialog after handing the save to ImageHelper; the isShowing check
                    // skips a dialog that is already closed.
                    mShareDialog.dismiss();
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        view.findViewById(R.id.iv_cancel_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                a_2.a(this, view);
                //隐藏对话框
                if (mShareDialog != null && mShareDialog.isShowing()) {
                    // Cancel only closes the dialog; the page's callback is not invoked.
                    mShareDialog.dismiss();
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        //Dialog窗口引用布局视图
        window.setContentView(view);

        //设置布局参数为自适应
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * 分享朋友圈
     */
    private void share_CircleFriend() {
        // Shares imageUrl as an image to WeChat Moments; the outcome arrives later through the
        // listener set below, not as a return value.
        Platform platform = ShareSDK.getPlatform(WechatMoments.NAME);

        Platform.ShareParams shareParams = new Platform.ShareParams();
        shareParams.setShareType(Platform.SHARE_IMAGE);
        shareParams.setImageUrl(imageUrl);
        //监听分享成功的回调
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                //隐藏对话框
                mShareDialog.dismiss();
                // The success toast is created and shown inside runOnUiThread, on the UI thread.
                activityContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        Toast toast = Toast.makeText(activityContext, "分享成功！", Toast.LENGTH_SHORT);
                        if(toast instanceof Toast) {
                            a_2.a(toast);
                        }else{

                        toast.show();
                        }

                    }
                });
                // Reports success with shareTarget set to WechatMoments.
                handleShareSuccess("WechatMoments"); //拼接JSONObject Data并执行回调

            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                // Error and cancel both go to handleFailure with the platform name as a prefix,
                // and the dialog is left open.
                handleFailure(platform.getName()+" 平台：分享错误"); //拼接JSONObject Data并执行回调

            }

            @Override
            public void onCancel(Platform platform, int i) {
                handleFailure(platform.getName()+" 平台：用户取消分享"); //拼接JSONObject Data并执行回调
            }
        });

        //启动分享
        platform.share(shareParams);
    }

    /**
     * 分享微信好友
     */
    private void share_WxFriend() {
        // Same flow as share_CircleFriend, but for WeChat friends, reporting Wechat as the share
        // target.
        Platform platform = ShareSDK.getPlatform(Wechat.NAME);

        Platform.ShareParams shareParams = new Platform.ShareParams();
        shareParams.setShareType(Platform.SHARE_IMAGE);
        shareParams.setImageUrl(imageUrl);
        //监听分享成功的回调
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                //隐藏对话框
                mShareDialog.dismiss();
                activityContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        Toast toast = Toast.makeText(activityContext, "分享成功！", Toast.LENGTH_SHORT);
                        if(toast instanceof Toast) {
                            a_2.a(toast);
                        }else{

                        toast.show();
                        }

                    }
                });
                handleShareSuccess("Wechat"); //拼接JSONObject Data并执行回调

            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                handleFailure(platform.getName()+" 平台：分享错误"); //拼接JSONObject Data并执行回调

            }

            @Override
            public void onCancel(Platform platform, int i) {
                handleFailure(platform.getName()+" 平台：用户取消分享"); //拼接JSONObject Data并执行回调
            }
        });

        //启动分享
        platform.share(shareParams);
    }

    /**
     * 分享QQ好友
     */
    private void share_QQFriend() {
        // Same flow for QQ, reporting QQ as the share target; here the share type is given as the
        // literal 4 instead of Platform.SHARE_IMAGE.
        Platform platform = ShareSDK.getPlatform(QQ.NAME);

        Platform.ShareParams shareParams = new Platform.ShareParams();
        shareParams.setShareType(4);
        shareParams.setImageUrl(imageUrl);
        //监听分享成功的回调
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                //隐藏对话框
                mShareDialog.dismiss();
                activityContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(activityContext, "分享成功！", Toast.LENGTH_SHORT);
                        if(toast instanceof Toast) {
                            a_2.a(toast);
                        }else{

                        toast.show();
                        }
                    }
                });
                handleShareSuccess("QQ"); //拼接JSONObject Data并执行回调
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                handleFailure(platform.getName()+" 平台：分享错误"); //拼接JSONObject Data并执行回调
            }

            @Override
            public void onCancel(Platform platform, int i) {
                handleFailure(platform.getName()+" 平台：用户取消分享"); //拼接JSONObject Data并执行回调
            }
        });

        //启动分享
        platform.share(shareParams);
    }



    /**
     * 分享成功回调
     */
    public void handleShareSuccess(final String result) {
        try {
            // Builds an object with data.shareTarget = result and status = success. For example,
            // callback onShare and result QQ give javascript:onShare('…') with that JSON inside
            // the quotes.
            JSONObject dataJson = new JSONObject();
            dataJson.put("shareTarget",result);
            JSONObject resultJson = new JSONObject();
            resultJson.put("data",dataJson);
            resultJson.put("status","success");
            String tempStr;
            if(!( resultJson instanceof JSONObject)){
                tempStr = resultJson.toString();
            }else{
                tempStr = NBSJSONObjectInstrumentation.toString((JSONObject) resultJson );
            }
            WebView webView = wv ;
            // The JSON sits inside single quotes, so the page receives it as a string argument
            // that it must parse.
            String url =  "javascript:"+ callBackFunction +"('"+tempStr+"')";
            if(webView instanceof WebView) {
                a_2.a((WebView)webView, url);
            }else{

            webView.loadUrl(url);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while building or sending the success message becomes a fail callback
            // carrying the exception message.
            handleFailure(e.getMessage());
        }
    }

    /**
     * 分享失败的回调函数
     */
    public void handleFailure(final String error) {
        // Built by string concatenation, not JSONObject, so error is inserted as-is: error X gives
        // {"status":"fail","data":"X"}.
        String failResult = "{\"status\":\"fail\",\"data\":\"" + error + "\"}";
        WebView webView = wv ;
        // Same URL shape as the success path, so the page's single callback receives both outcomes
        // and must branch on status.
        String url =  "javascript:"+ callBackFunction +"('"+failResult+"')";
        if(webView instanceof WebView) {
            a_2.a((WebView)webView, url);
        }else{

        webView.loadUrl(url);
        }
    }
//-----------------------------------------------------------------------------------------------

    /**
     * 检查微信是否可用
     */
    public boolean isWeChatAppInstalled(Context paramContext)
    {
        // Returns true when the WeChat SDK reports the app installed and supporting its API.
        // Otherwise it returns true when any installed package is named com.tencent.mm, ignoring
        // case, so an installed client that fails the API check still yields true.
        boolean b = false;
        IWXAPI wxapi = WXAPIFactory.createWXAPI(paramContext, "");
        if ((wxapi.isWXAppInstalled()) && (wxapi.isWXAppSupportAPI())){
            // 微信已安装，且支持接口
            b = true;
        }else{
            // Flag 0 asks for no extra package details; only packageName is read.
            List<PackageInfo> localList = paramContext.getPackageManager().getInstalledPackages(0);
            if(localList != null){
                for (int i = 0; i < localList.size(); i++){
                    if (((PackageInfo)localList.get(i)).packageName.equalsIgnoreCase("com.tencent.mm")){
                        b = true;
                        break;
                    }
                }
            }
        }

        return b;
    }

    /**
     * 检查qq是否可用
     */
    public static boolean isQQClientInstalled(Context context) {
        // Linear scan of installed packages that stops at the first one whose lowercased name is
        // com.tencent.mobileqq; with a null list the result is false.
        boolean b =false;
        List<PackageInfo> localList = context.getPackageManager().getInstalledPackages(0);
        if(localList != null){
            for (int i = 0; i < localList.size(); i++){
                String pn = ((PackageInfo)localList.get(i)).packageName;
                // Locale.ENGLISH keeps lowercasing independent of the device locale, for example
                // the Turkish dotless i.
                String pnLowerCase = pn.toLowerCase(Locale.ENGLISH);
                if ( pnLowerCase.equals("com.tencent.mobileqq")){
                    b = true;
                    break;
                }
            }
        }
        return b;
    }
}
