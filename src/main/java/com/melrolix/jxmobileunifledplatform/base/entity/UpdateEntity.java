/*
 * Carries the app-update details from a version-check reply: new version, force flag, download
 * URL, notes and minor version. getUpdateEntity copies them from a JSONObject, mapping the literal
 * text "null" to an empty string for most fields.
 */
package com.melrolix.jxmobileunifledplatform.base.entity;

import org.json.JSONObject;

public class UpdateEntity {

    private String nversion;//版本号
    private String forceUpdte;//是否强制更新
    private String upgradeUrl;//下载地址
    private String upgradeNotes;//更新日志
    private String smallVersion;//小版本号

    public String getNversion() {
        return nversion;
    }

    public void setNversion(String nversion) {
        this.nversion = nversion;
    }

    public String getForceUpdte() {
        return forceUpdte;
    }

    public void setForceUpdte(String forceUpdte) {
        this.forceUpdte = forceUpdte;
    }

    public String getUpgradeUrl() {
        return upgradeUrl;
    }

    public void setUpgradeUrl(String upgradeUrl) {
        this.upgradeUrl = upgradeUrl;
    }

    public String getUpgradeNotes() {
        return upgradeNotes;
    }

    public void setUpgradeNotes(String upgradeNotes) {
        this.upgradeNotes = upgradeNotes;
    }

    public String getSmallVersion() {
        return smallVersion;
    }

    public void setSmallVersion(String smallVersion) {
        this.smallVersion = smallVersion;
    }


    /**
     * 初始化bean数据
     */
    public static UpdateEntity getUpdateEntity(JSONObject jsonObject) {
        UpdateEntity cachObject = new UpdateEntity();

        cachObject.setNversion(getNotNull(jsonObject.optString("nversion")));
        // Unlike the other fields, forceUpdte is stored exactly as read, without the "null"
        // mapping.
        cachObject.setForceUpdte(jsonObject.optString("forceUpdte"));
        cachObject.setUpgradeUrl(getNotNull(jsonObject.optString("upgradeUrl")));
        cachObject.setUpgradeNotes(getNotNull(jsonObject.optString("upgradeNotes")));
        cachObject.setSmallVersion(getNotNull(jsonObject.optString("smallVersion")));


        return cachObject;
    }

    // 将字符串"null"转为空串
    private static String getNotNull(String json) {
        // Android's optString turns a JSON null into the text "null"; only that exact lowercase
        // string becomes "", e.g. "null" gives "", while "NULL" and "2.1.0" pass through
        // unchanged.
        return "null".equals(json) ? "" : json;
    }


}
