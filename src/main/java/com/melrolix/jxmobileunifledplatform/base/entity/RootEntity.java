/*
 * Parses the common envelope of an interface response: header strings such as business id, request
 * and response serials, time, status, message, type and key, plus the resdata object that carries
 * the payload. getPublicEntity builds it from raw response text and isSuccess tests the status.
 */
package com.melrolix.jxmobileunifledplatform.base.entity;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

/**接口响应实体对象
 */
@NBSInstrumented
public class RootEntity {
    /**
     * 响应报文头里面的信息
     */
    private String bizid; //业务模块
    private String reqsn;
    private String ressn;
    private String restime;
    private String status;
    private String msg;
    private String stype; // 响应的类型
    private String skey;
    /**
     * 响应的内容
     */
    private JSONObject resdata;

    public String getBizid() {
        return bizid;
    }

    public void setBizid(String bizid) {
        this.bizid = bizid;
    }

    public String getReqsn() {
        return reqsn;
    }

    public void setReqsn(String reqsn) {
        this.reqsn = reqsn;
    }

    public String getRessn() {
        return ressn;
    }

    public void setRessn(String ressn) {
        this.ressn = ressn;
    }

    public String getRestime() {
        return restime;
    }

    public void setRestime(String restime) {
        this.restime = restime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getStype() {
        return stype;
    }

    public void setStype(String stype) {
        this.stype = stype;
    }

    public String getSkey() {
        return skey;
    }

    public void setSkey(String skey) {
        this.skey = skey;
    }

    public JSONObject getResdata() {
        return resdata;
    }

    public void setResdata(JSONObject resdata) {
        this.resdata = resdata;
    }
    /**
     * Case-sensitive exact match: "success" is true, while "SUCCESS", an empty status or a missing
     * one (which optString turns into an empty string) are false.
     */
    public boolean isSuccess() {
        return "success".equals(getStatus());
    }

    /**
     * Fields are read with opt accessors, so missing keys never throw: strings become empty and
     * resdata null. Parsing res is the step that can raise the declared JSONException.
     */
    public static RootEntity getPublicEntity(String res)
            throws JSONException {
        RootEntity response = new RootEntity();
        JSONObject json = NBSJSONObjectInstrumentation.init(res);
        response.setBizid(json.optString("bizid"));
        response.setReqsn(json.optString("reqsn"));
        response.setRessn(json.optString("ressn"));
        response.setRestime(json.optString("restime"));
        response.setMsg(json.optString("msg"));
        response.setStype(json.optString("stype"));
        response.setSkey(json.optString("skey"));
        response.setStatus(json.optString("status"));
        // optJSONObject gives null when resdata is absent or not an object, so callers must check
        // getResdata for null before reading the payload.
        response.setResdata(json.optJSONObject("resdata"));
        return response;
    }

}
