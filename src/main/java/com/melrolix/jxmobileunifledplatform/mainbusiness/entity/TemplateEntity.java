/*
 * Serializable description of one advertisement group. It holds an id, title, icon and 'more'
 * address, a list of AdvertiseEntity and a list of GoodsEntity, a group type and an int that picks
 * the template. It also holds share text, icon, title and link, and share and read counts. Both
 * element types are Serializable too, so the whole group serializes as one object as long as the
 * list implementations are serializable, as ArrayList is. Lists are stored and returned as given,
 * not copied.
 */
package com.melrolix.jxmobileunifledplatform.mainbusiness.entity;

import java.io.Serializable;
import java.util.List;

public class TemplateEntity implements Serializable {
    private String templateId;  // 广告组id
    private String templateTitle;   // 广告组标题
    private String templateIconUrl; // 广告组图标
    private String templateMoreUrl; // 广告组，更多跳转到指定URL
    /**
     * Either list stays null if its setter is never called, so readers need a null check before
     * iterating.
     */
    private List<AdvertiseEntity> advertiseEntityList;  // 广告组list
    private List<GoodsEntity> goodsEntityList;  // 商品组list
    /**
     * groupType is text while templateType is an int; the two fields are independent of each
     * other.
     */
    private String groupType;
    /**
     * An int field, so an unset template type reads as 0 rather than null. A stored 0 cannot be
     * told apart from a template whose type was never set.
     */
    private int templateType; // 用于辨认模版
    /**
     * The share fields are spelled shar for content and icon but share for title, url and number.
     * The accessors follow the same spelling, e.g. getSharContent and getShareTitle.
     */
    private String sharContent; // 广告组文字分享语
    private String sharIconUrl; // 广告组分享图标URL
    /**
     * Counts are kept as text, so '35' stays a string, and any arithmetic on it needs parsing by
     * the reader.
     */
    private String shareNumber; // [转载量]
    private String readNumber;// 阅读量
    private String shareTitle; // 分享标题
    private String shareUrl;    // 分享链接

    public String getTemplateMoreUrl() {
        return templateMoreUrl;
    }

    public void setTemplateMoreUrl(String templateMoreUrl) {
        this.templateMoreUrl = templateMoreUrl;
    }

    public String getGroupType() {
        return groupType;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public int getTemplateType() {
        return templateType;
    }

    public void setTemplateType(int templateType) {
        this.templateType = templateType;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public void setTemplateTitle(String templateTitle) {
        this.templateTitle = templateTitle;
    }

    public void setTemplateIconUrl(String templateIconUrl) {
        this.templateIconUrl = templateIconUrl;
    }

    public void setAdvertiseEntityList(List<AdvertiseEntity> advertiseEntityList) {
        this.advertiseEntityList = advertiseEntityList;
    }

    public void setGoodsEntityList(List<GoodsEntity> goodsEntityList) {
        this.goodsEntityList = goodsEntityList;
    }

    public String getTemplateId() {
        return templateId;
    }

    public String getTemplateTitle() {
        return templateTitle;
    }

    public String getTemplateIconUrl() {
        return templateIconUrl;
    }

    public List<AdvertiseEntity> getAdvertiseEntityList() {
        return advertiseEntityList;
    }

    public List<GoodsEntity> getGoodsEntityList() {
        return goodsEntityList;
    }

    public String getSharContent() {
        return sharContent;
    }

    public void setSharContent(String sharContent) {
        this.sharContent = sharContent;
    }

    public String getSharIconUrl() {
        return sharIconUrl;
    }

    public void setSharIconUrl(String sharIconUrl) {
        this.sharIconUrl = sharIconUrl;
    }

    public String getShareNumber() {
        return shareNumber;
    }

    public void setShareNumber(String shareNumber) {
        this.shareNumber = shareNumber;
    }

    public String getReadNumber() {
        return readNumber;
    }

    public void setReadNumber(String readNumber) {
        this.readNumber = readNumber;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

}
