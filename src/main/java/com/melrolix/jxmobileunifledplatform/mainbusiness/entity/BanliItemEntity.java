/*
 * Plain mutable holder for one row of the handling menu, filled and read only through its setters
 * and getters.
 */
package com.melrolix.jxmobileunifledplatform.mainbusiness.entity;

/**
 * 办理菜单项；viewType 1 为分组标题行，0 为菜单项。
 */
public class BanliItemEntity {

    private String name;
    private String icon;
    private String url;
    /**
     * Kept as a string, so its allowed values come from the response rather than from a boolean.
     */
    private String isShow;
    /**
     * Defaults to 0, so a row is a menu item unless setViewType(1) marks it as a group title.
     */
    private int viewType;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIsShow() {
        return isShow;
    }

    public void setIsShow(String isShow) {
        this.isShow = isShow;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }
}
