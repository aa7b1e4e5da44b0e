/*
 * JavaScript plugin that starts a WeChat payment from a web request. exec parses the request,
 * stores the callback name in the static WXPayClient.callBackMethod, and hands the "parameter"
 * object to WXPayClient.startPay. This class never runs the callback itself, and onActivityResult
 * does nothing.
 */
package com.melrolix.jxmobileunifledplatform.plugin.wxpay;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.melrolix.jxmobileunifledplatform.utils.LogManager;
import com.melrolix.library.jsinterface.base.YHXXJSPlugin;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@NBSInstrumented
public class WxPayPlugin implements YHXXJSPlugin {
	private Activity activityContext;
	private String action;
	private int requestCode;
	private String callBackFunction = "";
	private WebView wv;

	@Override
	public void exec(Activity context, WebView wv, int requestCode, String param) {
		try {
		this.activityContext=context;
		this.wv=wv;
		this.requestCode = requestCode;
			JSONObject pro = NBSJSONObjectInstrumentation.init(param);
			// getString throws when "action" is missing, so such a request stops here and is only
			// logged, with no payment and no callback.
			action = pro.getString("action");
			callBackFunction = pro.optString("callback");
			// Because this is a static field, each new payment replaces the name stored by the
			// previous one.
			WXPayClient.callBackMethod = callBackFunction;
			JSONObject content = pro.optJSONObject("parameter");
			WXPayClient client = new WXPayClient(content, context);
			client.startPay();
			LogManager logManager = new LogManager(context);
			Map<String, String> event_msg = new HashMap<String, String>();
			event_msg.put("timestamp", System.currentTimeMillis() + "");

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

	}
}
