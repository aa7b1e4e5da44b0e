/*
 * Starts an Alipay payment from a web page and reports the outcome to the page's JavaScript
 * callback. exec parses the action, the callback and the parameter.payInfo order string, then runs
 * PayTask.payV2 on a new thread. The resulting map is posted as a message to mHandler, which wraps
 * it in PayResult and calls handleAlipay to send a JSON result through a javascript: URL. An empty
 * order string or a parsing error goes instead to handleFailure, which builds a toast and sends a
 * fail result.
 */
package com.melrolix.jxmobileunifledplatform.plugin.alipay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.growingio.android.sdk.a.a_2;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.melrolix.jxmobileunifledplatform.utils.LogManager;
import com.melrolix.library.jsinterface.base.YHXXJSPlugin;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * AliPay支付调起Native接口
 */
@NBSInstrumented
public class AliPayPlugin implements YHXXJSPlugin {


    private Activity activityContext;
    private WebView wv;
    private int requestCode;
    /**
     * Empty until exec reads the optional callback key; handleAlipay and handleFailure both use it
     * as the JavaScript function name.
     */
    private String callBackFunction = "";
    private String action;




    @Override
    public void exec(Activity activityContext, WebView wv, int requestCode, String contentJson) {
        try {
            this.activityContext = activityContext;
            this.wv = wv;
            this.requestCode = requestCode;
            JSONObject content = NBSJSONObjectInstrumentation.init(contentJson);
            action = content.getString("action");
            callBackFunction = content.optString("callback");
            // optJSONObject returns null when parameter is missing, and the exception raised on
            // the next line is caught below and reported through handleFailure.
            JSONObject parameterObj = content.optJSONObject("parameter");
            final String payInfo = parameterObj.optString("payInfo");
            if (TextUtils.isEmpty(payInfo)) {
                handleFailure("订单信息为空，请重新确认");
            } else {
                // payV2 returns its result map synchronously, so it runs on its own thread and
                // posts the map to mHandler as message 0 instead of touching the WebView there. If
                // it throws, the error is only printed and the page gets no callback.
                Runnable payRunnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            PayTask alipay = new PayTask(activityContext);
                            Map<String, String> result = alipay.payV2(payInfo, true);
                            Message msg = new Message();
                            msg.what = 0;
                            msg.obj = result;
                            mHandler.sendMessage(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                };
                new Thread(payRunnable).start();
                LogManager lm = new LogManager(activityContext);
                long currentTimeMillis = System.currentTimeMillis();
                Map<String, String> logInfo = new HashMap<>();
                logInfo.put("timestamp", currentTimeMillis + "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            handleFailure(e.getMessage());
        }
    }

    /**
     * Builds {"status":status,"data":{"memo","resultStatus","result"}}. result is added only when
     * resultInfo is non-blank and parses as a JSON object, so a blank or unparsable value just
     * leaves that key out.
     */
    public void handleAlipay(String status, String memo, String resultStatus, String resultInfo) throws Exception {
        JSONObject resultJSON = new JSONObject();
        resultJSON.put("status", status);
        JSONObject data = new JSONObject();
        data.put("memo", memo);
        data.put("resultStatus", resultStatus);
        if (resultInfo != null && !TextUtils.isEmpty(resultInfo) && !resultInfo.trim().equals("")) {
            try {
                data.put("result", NBSJSONObjectInstrumentation.init(resultInfo));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        resultJSON.put("data", data);
        String resultContent = !(resultJSON instanceof JSONObject) ? resultJSON.toString() : NBSJSONObjectInstrumentation.toString((JSONObject) resultJSON);
        String jsArg = escapeJsString(resultContent);
        if (!(wv instanceof WebView)) {
            wv.loadUrl("javascript:" + callBackFunction + "('" + jsArg + "')");
        } else {
            a_2.a(((WebView) wv), "javascript:" + callBackFunction + "('" + jsArg + "')");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Created with the Looper of the thread that constructs the plugin, so handleMessage and the
     * WebView call in handleAlipay run there rather than on the payment thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    try {
                        PayResult payResult = new PayResult((Map<String, String>) msg.obj);

                        String resultStatus = payResult.getResultStatus();
                        String resultInfo = payResult.getMemo();
                        String resultStr = payResult.getResult();
                        // status is always success once a result map arrives; whether the payment
                        // went through is carried by resultStatus, while the memo and result
                        // strings fill the memo and result fields.
                        handleAlipay("success", resultInfo, resultStatus, resultStr);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Builds a long toast with the message and sends {"status":"fail","data":message}, where
     * JSONObject.quote turns a null message into an empty string.
     */
    private void handleFailure(String action) {
        Toast toastMsg = Toast.makeText(activityContext, "Native接口层异常：" + action, Toast.LENGTH_LONG);
        if (!(toastMsg instanceof Toast)) {
            toastMsg.show();
        } else {
            a_2.a(toastMsg);
        }
        String jsonStr = "{\"status\":\"fail\",\"data\":" + JSONObject.quote(action) + "}";
        String jsArg = escapeJsString(jsonStr);
        if (!(this.wv instanceof WebView)) {
            this.wv.loadUrl("javascript:" + callBackFunction + "('" + jsArg + "')");
        } else {
            a_2.a(((WebView) this.wv), "javascript:" + callBackFunction + "('" + jsArg + "')");
        }
    }

    /**
     * Escapes backslash, single quote, CR, LF, U+2028 and U+2029, and writes % as \x25, so the
     * JSON stays one single-quoted JavaScript literal inside the URL.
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
