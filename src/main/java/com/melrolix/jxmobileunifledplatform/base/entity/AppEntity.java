/*
 * Mutable bean describing one app entry: a numeric type, a target URL, an image URL, a title and a
 * description, each set and read through plain accessors with no checks.
 */
package com.melrolix.jxmobileunifledplatform.base.entity;

public class AppEntity {
    /**
     * No fixed set of type values is enforced here; it stays 0 until setAppType is called.
     */
    private int appType;
    private String appTargetUrl;
    private String appImageUrl;
    private String appTitle;
    private String appDesc;

    public void setAppType(int appType) {
        this.appType = appType;
    }

    public int getAppType() {
        return appType;
    }

    public String getAppTargetUrl() {
        return appTargetUrl;
    }

    public void setAppTargetUrl(String appTargetUrl) {
        this.appTargetUrl = appTargetUrl;
    }

    public String getAppImageUrl() {
        return appImageUrl;
    }

    public String getAppTitle() {
        return appTitle;
    }
    public String getAppDesc(){return appDesc;}
    public void setAppImageUrl(String appImageUrl) {
        this.appImageUrl = appImageUrl;
    }

    public void setAppTitle(String appTitle) {
        this.appTitle = appTitle;
    }
    public void setAppDesc(String appDesc){this.appDesc = appDesc;}
}
