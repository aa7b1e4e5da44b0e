/*
 * Lets a page ask for the stored logs to be uploaded and get the outcome back through a JavaScript
 * callback. exec keeps the web view and callback name from the JSON params, builds a LogManager
 * for the activity and starts the upload. The upload reports through a Handler, and a message with
 * what 0 becomes a status/data JSON string passed to the callback. Any exception while parsing or
 * starting goes straight to the fail callback with the exception message. Each exec call
 * overwrites the fields, so a result goes to the latest callback name.
 */
package com.melrolix.jxmobileunifledplatform.plugin.uploadlog;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebView;

import com.growingio.android.sdk.a.a_2;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.melrolix.jxmobileunifledplatform.utils.LogManager;
import com.melrolix.library.jsinterface.base.YHXXJSPlugin;

import org.json.JSONObject;

/**
 * 描述：异常上传到服务器
 */
@NBSInstrumented
public class UpLoadLog implements YHXXJSPlugin {
    // 注入参数
    private Activity activityContext;
    private WebView wv;
    private int requestCode;
    private String action;
    private String callBackFunction = "";
    private String title;

    @Override
    public void exec(Activity ctx, WebView wv, int requestCode, String params) {
        try {
            activityContext = ctx;
            this.wv = wv;
            this.requestCode = requestCode;
            // The manager has to exist before uploadLogInfo runs, because that method uses it with
            // no null check.
            mLogManager = new LogManager(ctx);
            final JSONObject param = NBSJSONObjectInstrumentation.init(params);
            // getString throws when "action" is missing, so such a request ends in the fail
            // callback and no upload starts; optString gives "" for a missing callback.
            action = param.getString("action");

            this.callBackFunction = param.optString("callback");
            uploadLogInfo();
        } catch (Exception e) {
            e.printStackTrace();
            handleFailure(e.getMessage());
        }
    }

    /**
     * 回调失败
     */
    private void handleFailure(String msg) {
        // The message is joined in as is, e.g. msg "x" gives the call
        // callback('{"status":"fail","data":"x"}').
        String respResult = "{\"status\":\"fail\",\"data\":\"" + msg + "\"}";
        if (!(wv instanceof WebView)) {
            wv.loadUrl("javascript:" + callBackFunction + "('" + respResult + "')");
        } else {
            a_2.a((android.webkit.WebView) wv, "javascript:" + callBackFunction + "('" + respResult + "')");
        }
    }

    /**
     * 回调成功
     */
    private void handleSuccess(String msg) {
        // handleSuccess("success") from the handler produces
        // callback('{"status":"success","data":"success"}').
        String respResult = "{\"status\":\"success\",\"data\":\"" + msg + "\"}";
        if (!(wv instanceof WebView)) {
            wv.loadUrl("javascript:" + callBackFunction + "('" + respResult + "')");
        } else {
            a_2.a((android.webkit.WebView) wv, "javascript:" + callBackFunction + "('" + respResult + "')");
        }
    }

    @Override
    public void onActivityResult(int i, int i1, Intent intent) {

    }

    ///////////////////////////////////上传异常帮助对象////////////////////////////////////////////
    private LogManager mLogManager;

    /**
     * Needs exec to have run first for mLogManager and callBackFunction; the Handler binds to the
     * calling thread's looper, so handleMessage runs on that thread.
     */
    public void uploadLogInfo() {
        mLogManager.uploadLogs(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:// 上传结束：成功时 obj 为空串，失败时为失败说明
                        String uploadResult = (String) msg.obj;
                        // TextUtils.isEmpty treats null and "" alike, so a null obj also counts as
                        // success; a failure description is dropped and the page only receives
                        // "fail".
                        if (TextUtils.isEmpty(uploadResult)) {
                            UpLoadLog.this.handleSuccess("success");
                        } else {
                            UpLoadLog.this.handleFailure("fail");
                        }
                        break;
                    // Any other what value is ignored and no callback is made for it.
                    default:
                        break;
                }
            }
        });
    }
}
