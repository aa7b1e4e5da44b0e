/*
 * Handles a page's share request. exec reads the callback name and share fields from the JSON,
 * then either fails at once on an empty link or opens a dialog. Choosing a platform closes the
 * dialog, reports the share to the backend through UnifiedNetManager, and hands a web-page share
 * to ShareSDK, whose listener reports the outcome. Every result reaches the page through callBack,
 * which posts a JavaScript call to the stored WebView on the UI thread. Fields set in exec are
 * shared by the later dialog and listener steps, so exec must run before any click.
 */
package com.melrolix.jxmobileunifledplatform.plugin.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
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
import com.melrolix.jxmobileunifledplatform.base.cache.UnifiedNetManager;
import com.melrolix.jxmobileunifledplatform.utils.GlideHelper;
import com.melrolix.library.jsinterface.base.YHXXJSPlugin;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 链接分享插件：分享标题、内容、链接和图标，选择平台时上报一次分享
 */
@NBSInstrumented
public class SharePlugin implements YHXXJSPlugin, View.OnClickListener {

    /**
     * Set on every exec call and reused by later clicks and callbacks. A second exec before a
     * click overwrites the pending share's values.
     */
    private Activity activityContext;
    private Dialog mShareDialog;    //分享弹出框
    private String callBackFunction;
    private String shareTitle;
    private String shareContent;
    private String shareURL;
    private String shareIconURL;

    private WebView wv;//webview引用

    @Override
    public void exec(Activity ctx, WebView view, int type, String data) {
        try {
            this.activityContext = ctx;
            this.wv = view;
            JSONObject dataJson = NBSJSONObjectInstrumentation.init(data);
            // Without a callback name, the page is called back through "XXXX".
            callBackFunction = dataJson.optString("callback", "XXXX"); //回调函数
            // getJSONObject throws when "parameter" is missing. The catch only logs, so the page
            // then gets no callback at all.
            JSONObject paramJson = dataJson.getJSONObject("parameter");
            shareTitle = paramJson.optString("shareTitle");
            shareContent = paramJson.optString("shareContent");
            shareURL = paramJson.optString("shareURL");
            shareIconURL = paramJson.optString("shareIconURL");
            // optString returns an empty string for a missing key. A missing or empty shareURL
            // therefore ends here, with a fail callback and no dialog.
            if (TextUtils.isEmpty(shareURL)) {
                handleFailure("分享链接为空");
            } else {
                showShareDialog();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty, since nothing in this plugin starts an activity for a result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * 显示分享窗口（与图片分享同一布局，链接分享无保存本地）
     */
    private void showShareDialog() {
        mShareDialog = new Dialog(activityContext, R.style.CustomDialog);
        mShareDialog.setCanceledOnTouchOutside(true);
        View view = View.inflate(activityContext, R.layout.custom_share, null);
        // The error image also serves as the placeholder, so a slow or failed icon load shows the
        // same picture.
        GlideHelper.getRequestManager(activityContext.getApplicationContext())
                .load(shareIconURL)
                .error(R.drawable.pic_error)
                .placeholder(R.drawable.pic_error)
                .into((ImageView) view.findViewById(R.id.iv_pic_shared));
        view.findViewById(R.id.ll_savelocal_share).setVisibility(View.GONE);
        for (int id : new int[]{R.id.tv_weixin_share, R.id.tv_circle_share, R.id.tv_qq_share, R.id.iv_cancel_share}) {
            view.findViewById(id).setOnClickListener(this);
        }
        mShareDialog.setContentView(view);
        a_2.a(mShareDialog);
    }

    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        a_2.a(this, view);
        // The dialog is dismissed before the switch, so every click closes it. That includes
        // cancel, which matches no case and therefore sends nothing to the page.
        mShareDialog.dismiss();
        switch (view.getId()) {
            case R.id.tv_weixin_share:
                share(Wechat.NAME);
                break;
            case R.id.tv_circle_share:
                share(WechatMoments.NAME);
                break;
            case R.id.tv_qq_share:
                share(QQ.NAME);
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * 上报分享并把链接分享到所选平台
     */
    private void share(final String platformName) {
        // The share is reported before ShareSDK runs, so it is counted even if the user later
        // cancels or the share fails.
        new UnifiedNetManager(activityContext).requestShareInfo(shareURL, platformName, shareTitle);
        Platform platform = ShareSDK.getPlatform(platformName);
        Platform.ShareParams shareParams = new Platform.ShareParams();
        shareParams.setShareType(Platform.SHARE_WEBPAGE);
        shareParams.setTitle(shareTitle);
        shareParams.setTitleUrl(shareURL);
        shareParams.setText(shareContent);
        shareParams.setUrl(shareURL);
        shareParams.setImageUrl(shareIconURL);
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                try {
                    // Success data is an object, such as
                    // {"status":"success","data":{"shareTarget":<platform name>}}. Failures send a
                    // plain message string instead.
                    callBack("success", new JSONObject().put("shareTarget", platformName));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                // Error and cancel both send "fail" and differ only in the message text.
                handleFailure(platform.getName() + " 平台：分享错误");
            }

            @Override
            public void onCancel(Platform platform, int i) {
                handleFailure(platform.getName() + " 平台：用户取消分享");
            }
        });
        platform.share(shareParams);
    }

    /**
     * 分享失败：提示并回调
     */
    private void handleFailure(final String error) {
        // The toast and the callback both go through runOnUiThread, so handleFailure can be called
        // from the listener's thread as well as from exec.
        activityContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                a_2.a(Toast.makeText(activityContext, error, Toast.LENGTH_SHORT));
            }
        });
        callBack("fail", error);
    }

    /**
     * 回调页面：{"status":…,"data":…}
     */
    private void callBack(final String status, final Object data) {
        activityContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject resultJson = new JSONObject().put("status", status).put("data", data);
                    // The JSON is wrapped in single quotes, so the page receives a string it must
                    // parse itself, for example cb('{"status":"fail","data":"分享链接为空"}').
                    a_2.a(wv, "javascript:" + callBackFunction + "('" + NBSJSONObjectInstrumentation.toString(resultJson) + "')");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
