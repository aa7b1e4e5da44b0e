/*
 * Holds the fields of a login reply (result, message, token, refresh id and jump) and builds
 * itself from a JSONObject.
 */
package com.melrolix.jxmobileunifledplatform.base.entity;

import org.json.JSONObject;

/**登录接口返回实体
 */
public class LoginEntiy {
    private String result;
    private String msg;
    private String token;
    private String refreshid;
    private String jump;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRefreshid() {
        return refreshid;
    }

    public void setRefreshid(String refreshid) {
        this.refreshid = refreshid;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getJump() {
        return jump;
    }

    public void setJump(String jump) {
        this.jump = jump;
    }

    /**
     * Reads each key with optString, so a missing key yields an empty string and no exception;
     * result stays text, so callers judge success by comparing strings.
     */
    public static LoginEntiy getLoginEntity(JSONObject json) {
        LoginEntiy loginEntiy = new LoginEntiy();
        loginEntiy.setMsg(json.optString("msg"));
        loginEntiy.setToken(json.optString("token"));
        loginEntiy.setRefreshid(json.optString("refreshid"));
        loginEntiy.setJump(json.optString("jump"));
        loginEntiy.setResult(json.optString("result"));
        return loginEntiy;
    }

}
