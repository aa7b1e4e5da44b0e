/*
 * Turns a payment JSON object into a WeChat PayReq and sends it through the WeChat SDK, or shows a
 * toast when the WeChat app is not installed. The static fields hold values shared across all
 * instances, and WxPayPlugin writes callBackMethod before each payment.
 */
package com.melrolix.jxmobileunifledplatform.plugin.wxpay;

import android.content.Context;
import android.widget.Toast;

import com.growingio.android.sdk.a.a_2;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class WXPayClient {

	private JSONObject content;
	private Context context;

	public static String appid;
	public static String callBackMethod;
	public static String callBackUrl;

	public WXPayClient(JSONObject content, Context context) {
		super();
		this.content = content;
		this.context = context;
	}

	public void startPay() {
		// WxPayEntity.getEntity maps the JSON content to the values copied into the request below.
		WxPayEntity entity = WxPayEntity.getEntity(content);
		IWXAPI api = WXAPIFactory.createWXAPI(context, null);
		// Registers the app id from the payment data with the SDK before any request is sent.
		api.registerApp(entity.getAppid());
		if (api != null) {
			if (api.isWXAppInstalled()) {
				PayReq request = new PayReq();
				request.appId = entity.getAppid();
				request.partnerId = entity.getPartnerid();
				request.prepayId = entity.getPrepayid();
				request.packageValue = entity.getPack();
				request.nonceStr = entity.getNoncestr();
				request.timeStamp = entity.getTimestamp();
				request.sign = entity.getSign();
				// The return value of sendReq is not checked, and no payment result comes back
				// through this method.
				api.sendReq(request);

			} else {
				Toast toast = Toast.makeText(context, "您未安装微信,无法使用微信支付！", Toast.LENGTH_SHORT);
				if(!(toast instanceof  Toast)){
					toast.show();
				}else {
					a_2.a((Toast) toast);
				}

			}
		}

	}

}
