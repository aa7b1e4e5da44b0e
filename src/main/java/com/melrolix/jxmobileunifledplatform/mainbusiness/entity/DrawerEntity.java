/*
 * Plain data holder for one side drawer row, which DrawerAdapter2 reads to draw and route the row.
 * The adapter shows the title, loads drawerIconUrl, and shows a notice marker only when
 * drawerNoticeStatus is exactly Y. It routes taps by targetUrl, which holds either one of the
 * fixed keys LOCAL_DRAWER_SETTING, LOCAL_NOTICE and LOCAL_UNIFLED_SCAN or a web address. isShow is
 * passed on unchanged to the web page screen. Unlike several sibling entities, this class is not
 * Serializable.
 */
package com.melrolix.jxmobileunifledplatform.mainbusiness.entity;

/**
 * DrawerEntity
 */
public class DrawerEntity {
    private String drawerMenuId;// Drawer标示
    /**
     * An int kept separate from drawerIconUrl. DrawerAdapter2 loads the row icon from
     * drawerIconUrl and never reads this field.
     */
    private int iconUrl;
    private String drawerIconUrl; // 图片url
    private String title;	// 标题
    private String content;// 内容
    private String targetUrl;// 跳转内容链接
    /**
     * isShowRed and drawerNum are stored here, but DrawerAdapter2 reads neither of them.
     */
    private String isShowRed;// 是否显示数字
    private String drawerNoticeStatus;// 公告状态，Y表示展示
    private String drawerNum;// Drawer上展示的数字
    private String type;// 类型 用于标记辨认item类型
    private String isShow;

    /**
     * Sets only title, iconUrl and targetUrl. drawerIconUrl stays null, and so does
     * drawerNoticeStatus, which keeps the notice marker hidden.
     */
    public DrawerEntity(String title, int iconUrl, String targetUrl) {
        super();
        this.title = title;
        this.iconUrl = iconUrl;
        this.targetUrl = targetUrl;
    }


    /**
     * Leaves every field null or zero until the setters fill them.
     */
    public DrawerEntity() {

    }

    public String getDrawerNoticeStatus() {
        return drawerNoticeStatus;
    }

    public void setDrawerNoticeStatus(String drawerNoticeStatus) {
        this.drawerNoticeStatus = drawerNoticeStatus;
    }

    public String getDrawerNum() {
        return drawerNum;
    }

    public void setDrawerNum(String drawerNum) {
        this.drawerNum = drawerNum;
    }


    public int getIconUrl() {
        return iconUrl;
    }

    public String getDrawerMenuId() {
        return drawerMenuId;
    }

    public void setDrawerMenuId(String drawerMenuId) {
        this.drawerMenuId = drawerMenuId;
    }

    /*
     * 类型 用于标记辨认item类型
     */
    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setIconUrl(int iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public void setIsShowRed(String isShowRed) {
        this.isShowRed = isShowRed;
    }

    public String getContent() {
        return content;
    }

    public String getDrawerIconUrl() {
        return drawerIconUrl;
    }

    public void setDrawerIconUrl(String drawerIconUrl) {
        this.drawerIconUrl = drawerIconUrl;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public String getIsShowRed() {
        return isShowRed;
    }

    public String getIsShow() {
        return isShow;
    }

    public void setIsShow(String isShow) {
        this.isShow = isShow;
    }
}
