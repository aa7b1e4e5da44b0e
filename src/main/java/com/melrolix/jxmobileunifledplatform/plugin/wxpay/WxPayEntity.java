/*
 * Copies seven string fields out of a page-supplied JSON object into an immutable holder. The
 * fields are read back through getters; nothing else in the type sets or changes them.
 */
package com.melrolix.jxmobileunifledplatform.plugin.wxpay;

import org.json.JSONObject;

/**
 * 页面传来的微信支付参数（微信 App 支付的 appid、partnerid、prepayid、package、noncestr、timestamp、sign）。
 */
public class WxPayEntity {

    private String appid;
    private String partnerid;
    private String prepayid;
    /**
     * Holds the "package" key; package is a Java keyword, so the field is named pack.
     */
    private String pack;
    private String noncestr;
    private String timestamp;
    private String sign;

    /**
     * optString returns an empty string for a missing key, so no getter returns null. A non-string
     * value is turned into its string form, for example a numeric 123 becomes "123".
     */
    public static WxPayEntity getEntity(JSONObject json) {
        WxPayEntity entity = new WxPayEntity();
        entity.appid = json.optString("appid");
        entity.partnerid = json.optString("partnerid");
        entity.prepayid = json.optString("prepayid");
        entity.pack = json.optString("package");
        entity.noncestr = json.optString("noncestr");
        entity.timestamp = json.optString("timestamp");
        entity.sign = json.optString("sign");
        return entity;
    }

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getPack() {
        return pack;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }
}
