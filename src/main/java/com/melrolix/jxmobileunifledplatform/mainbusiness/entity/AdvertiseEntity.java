/*
 * Serializable holder for one advertisement entry. It keeps the entry's position, subtitle and
 * image address, plus the title and address of the content it leads to. Every field is a String
 * set and read through plain accessors, so the object can travel inside a TemplateEntity's
 * advertisement list when that template is serialized.
 */
package com.melrolix.jxmobileunifledplatform.mainbusiness.entity;

import java.io.Serializable;

public class AdvertiseEntity implements Serializable{
    /**
     * Position is kept as text, so comparing two positions as strings puts '10' before '9'.
     */
    private String advertiseIndex;// 位置
    private String advertiseSubTitle;// 副标题
    private String advertiseImgURL;// 广告图片
    private String advertiseTargetTitle;// 跳转内容标题
    private String advertiseTargetURL;// 跳转内容链接

    public void setAdvertiseIndex(String advertiseIndex) {
        this.advertiseIndex = advertiseIndex;
    }

    public String getAdvertiseIndex() {
        return advertiseIndex;
    }

    public void setAdvertiseSubTitle(String advertiseSubTitle) {
        this.advertiseSubTitle = advertiseSubTitle;
    }

    public void setAdvertiseImgURL(String advertiseImgURL) {
        this.advertiseImgURL = advertiseImgURL;
    }

    public void setAdvertiseTargetTitle(String advertiseTargetTitle) {
        this.advertiseTargetTitle = advertiseTargetTitle;
    }

    public void setAdvertiseTargetURL(String advertiseTargetURL) {
        this.advertiseTargetURL = advertiseTargetURL;
    }

    public String getAdvertiseSubTitle() {
        return advertiseSubTitle;
    }

    public String getAdvertiseImgURL() {
        return advertiseImgURL;
    }

    public String getAdvertiseTargetTitle() {
        return advertiseTargetTitle;
    }

    public String getAdvertiseTargetURL() {
        return advertiseTargetURL;
    }
}
