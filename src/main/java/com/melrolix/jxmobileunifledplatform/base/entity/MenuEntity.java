/*
 * Mutable bean that describes either one menu entry or a group header row; the header case is
 * marked by the group flag and by viewType. positionTypeInGroup, sectionsTitle and sectionsIndex
 * record where an entry sits within its group. The accessors carry no logic. Several fields have
 * only getters, and the last three have only setters.
 */
package com.melrolix.jxmobileunifledplatform.base.entity;

import java.io.Serializable;

/**
 * 菜单项，也用作分组标题行（group=true，viewType=1，menuId="-999999999"）。
 * 作为 intent extra "data" 在解锁界面间传递，所以是 Serializable。
 */
public class MenuEntity implements Serializable {

    /**
     * Kept as a String. All group header rows share the same fixed id, so it cannot tell headers
     * apart.
     */
    private String menuId;
    private String menuTitle;
    private String menuURL;             // 网页地址或本地关键字，如 "LOCAL_UNIFLED_SCAN"
    private String menuIconURL;
    /**
     * No setter is declared for this field, nor for backMode, caiDaiIcon, showCaiDai and
     * needLogin. They keep their defaults, null or false, unless filled by direct field access
     * such as Java deserialization of a sent instance.
     */
    private String menuIconURLInCollection;
    private String menuType;            // JSON arrange_code
    /**
     * Kept as a String rather than a boolean, so callers compare text values.
     */
    private String isShow;
    private String backMode;
    private String content;             // 副标题 subhead
    private String caiDaiIcon;          // 彩带角标图片
    private boolean showCaiDai;
    private boolean needLogin;
    private boolean need;
    private boolean group;              // 是否分组标题
    private int viewType;               // 1 分组标题，其他为菜单项
    private int iSChooseState;          // 0 未选择，1 已选择
    /**
     * positionTypeInGroup, sectionsTitle and sectionsIndex have setters but no getters, so this
     * class's API cannot read them back.
     */
    private int positionTypeInGroup;    // 0 唯一项，1 首项，2 中间项，3 末项
    private String sectionsTitle;       // 所属分组名称
    private int sectionsIndex;

    public String getMenuId() {
        return menuId;
    }

    public void setMenuId(String menuId) {
        this.menuId = menuId;
    }

    public String getMenuTitle() {
        return menuTitle;
    }

    public void setMenuTitle(String menuTitle) {
        this.menuTitle = menuTitle;
    }

    public String getMenuURL() {
        return menuURL;
    }

    public void setMenuURL(String menuURL) {
        this.menuURL = menuURL;
    }

    public String getMenuIconURL() {
        return menuIconURL;
    }

    public void setMenuIconURL(String menuIconURL) {
        this.menuIconURL = menuIconURL;
    }

    public String getMenuIconURLInCollection() {
        return menuIconURLInCollection;
    }

    public String getMenuType() {
        return menuType;
    }

    public void setMenuType(String menuType) {
        this.menuType = menuType;
    }

    public String getIsShow() {
        return isShow;
    }

    public void setIsShow(String isShow) {
        this.isShow = isShow;
    }

    public String getBackMode() {
        return backMode;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCaiDaiIcon() {
        return caiDaiIcon;
    }

    public boolean isShowCaiDai() {
        return showCaiDai;
    }

    public boolean isNeedLogin() {
        return needLogin;
    }

    public boolean isNeed() {
        return need;
    }

    public void setNeed(boolean need) {
        this.need = need;
    }

    public boolean isGroup() {
        return group;
    }

    public void setGroup(boolean group) {
        this.group = group;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public int getiSChooseState() {
        return iSChooseState;
    }

    public void setiSChooseState(int iSChooseState) {
        this.iSChooseState = iSChooseState;
    }

    public void setPositionTypeInGroup(int positionTypeInGroup) {
        this.positionTypeInGroup = positionTypeInGroup;
    }

    public void setSectionsTitle(String sectionsTitle) {
        this.sectionsTitle = sectionsTitle;
    }

    public void setSectionsIndex(int sectionsIndex) {
        this.sectionsIndex = sectionsIndex;
    }
}
