/*
 * One category of the handling page: its name plus the menu items listed under it.
 */
package com.melrolix.jxmobileunifledplatform.mainbusiness.entity;

import java.util.List;

/**
 * 办理页左侧分类，list 为右侧该分类下的菜单。
 */
public class BanliEntity {

    private String name;
    private String icon;    // big_icon_url
    private String url;
    /**
     * Null until setList is called, so callers of getList must allow for that.
     */
    private List<BanliItemEntity> list;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public List<BanliItemEntity> getList() {
        return list;
    }

    public void setList(List<BanliItemEntity> list) {
        this.list = list;
    }
}
