/*
 * Bridges a web page's card read or write request to a native card reader or writer screen, then
 * reports the result back to the page by running a JavaScript callback. exec parses the JSON
 * request, keeps the activity, WebView and callback name in fields, and starts the chosen screen
 * for a result. onActivityResult later reads that screen's extras, builds a status JSON and passes
 * it to the callback. exec must run first, because the callback name and action come from the
 * fields it sets. Exceptions in either step go to handleFailure, which shows a toast and sends a
 * fail status to the same callback.
 */
package com.melrolix.jxmobileunifledplatform.plugin.writecard;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.Toast;

import com.growingio.android.sdk.a.a_2;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.melrolix.jxmobileunifledplatform.base.ui.JieDeCardReaderActivity;
import com.melrolix.jxmobileunifledplatform.base.ui.JieDeCardWriterActivity;
import com.melrolix.library.jsinterface.base.YHXXJSPlugin;

import org.json.JSONObject;

@NBSInstrumented
public class SYDIDCardReaderPlugin implements YHXXJSPlugin {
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
			// The request carries a top-level "action" and "callback", plus a "parameter" object
			// with "issudata" and "actionType".
			JSONObject pro = NBSJSONObjectInstrumentation.init(param);
			action = pro.optString("action");
			callBackFunction = pro.optString("callback");

			JSONObject content = pro.optJSONObject("parameter");
			String isudata = content.optString("issudata");
			String actionType = content.optString("actionType");
			Intent intent = null;

			// "wd" opens the writer screen and "rd" opens the reader screen, and both receive
			// issudata and actionType as extras.
			if("wd".equals(actionType)) {
				intent = new Intent(context, JieDeCardWriterActivity.class);
			} else if("rd".equals(actionType)) {
				intent = new Intent(context, JieDeCardReaderActivity.class);
			}
			intent.putExtra("issudata", isudata);
			intent.putExtra("actionType", actionType);
			context.startActivityForResult(intent,requestCode);
		} catch (Exception e) {
			e.printStackTrace();
			handleFailure(e.getMessage());
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	try {
		// A cancelled or empty result returns early and sends no callback at all.
		if (intent==null||intent.getExtras()==null)
			return;
		String cardNumber = intent.getExtras().getString("seqnoStr", "");
		String cardInfo = intent.getExtras().getString("infoStr", "");
		String msg = intent.getExtras().getString("errorMsg", "");
		String resultJson = "";
		String msgCode = null;
		// This branches on the top-level action from the request, not on actionType. For "wd" the
		// writer's errorMsg is passed through, and only an exact match with the fixed failure text
		// counts as fail, so an absent message means success.
		if ("wd".equals(action)) {
			if (!"写卡失败".equals(msg)) {
				msgCode = "success";
			} else {
				msgCode = "fail";
			}
		}else if ("rd".equals(action)) {
			// For "rd", success depends only on a non-empty seqnoStr, and msg is replaced by fixed
			// read success or failure text.
			if (!TextUtils.isEmpty(cardNumber)) {
				msg = "读卡成功";
				msgCode = "success";
			} else {
				msg = "读卡失败";
				msgCode = "fail";
			}
		} else {
			msg = null;
		}
		
		// String.valueOf turns a null status or message into the text "null", so an unknown action
		// sends status "null" to the page.
		resultJson = "{\"status\":" + JSONObject.quote(String.valueOf(msgCode))
				+ ",\"data\":{\"msg\":" + JSONObject.quote(String.valueOf(msg))
				+ ",\"cardSN\":" + JSONObject.quote(String.valueOf(cardNumber))
				+ ", \"cardInfo\":" + JSONObject.quote(String.valueOf(cardInfo))
				+ "}}";

		// The JSON is placed inside a single-quoted JavaScript string, so it is escaped first.
		String loadUrl = "javascript:" + callBackFunction + "('" + toJsStringLiteralContent(resultJson)
		+ "')";
		if(!(wv instanceof WebView)){
			wv.loadUrl(loadUrl);
		}else {
			a_2.a((WebView) wv, loadUrl);
		}
	} catch (Exception e) {
		e.printStackTrace();
		handleFailure(e.getMessage());
	}
	}
	private void handleFailure(String errorMsg) {
		Toast toast = Toast.makeText(activityContext, "Native接口层异常：" + errorMsg,
				Toast.LENGTH_LONG);
		if(!(toast instanceof  Toast)){
			toast.show();
		}else {
			a_2.a((Toast) toast);
		}
		// Here data is the bare error message string, not the object shape used on success.
		String resultJson = "{\"status\":\"fail\",\"data\":" + JSONObject.quote(String.valueOf(errorMsg)) + "}";
		String loadUrl = "javascript:" + callBackFunction + "('" + toJsStringLiteralContent(resultJson)
				+ "')";
		if(!(wv instanceof WebView)){
			wv.loadUrl(loadUrl);
		}else {
			a_2.a((WebView) wv, loadUrl);
		}
	}

	private static String toJsStringLiteralContent(String value) {
		StringBuilder sb = new StringBuilder(value.length() + 16);
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '\\': sb.append("\\\\"); break;
			case '\'': sb.append("\\'"); break;
			case '"': sb.append("\\\""); break;
			case '%': sb.append("\\u0025"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\u2028': sb.append("\\u2028"); break;
			case '\u2029': sb.append("\\u2029"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

}
