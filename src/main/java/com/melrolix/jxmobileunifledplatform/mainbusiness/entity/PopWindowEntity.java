/*
 * Pairs an icon address with a content description for one pop-up entry; both are Strings whose
 * accessors keep the m prefix in their names.
 */
package com.melrolix.jxmobileunifledplatform.mainbusiness.entity;

/**
 * PopWindowEntity
 */
public class PopWindowEntity {
    private String mIconUrl;
    private String mContentDesc;

    public void setmIconUrl(String mIconUrl) {
        this.mIconUrl = mIconUrl;
    }

    public void setmContentDesc(String mContentDesc) {
        this.mContentDesc = mContentDesc;
    }

    public String getmIconUrl() {
        return mIconUrl;
    }

    public String getmContentDesc() {
        return mContentDesc;
    }
}
