/*
 * Data for one titled block that holds a list of ViewPagerEntity pages. It also keeps a page
 * address, a type tag, a title image and the link for the block's bottom 'more' entry. The list is
 * stored and returned as the same reference, so changes made through the getter show up in this
 * object.
 */
package com.melrolix.jxmobileunifledplatform.mainbusiness.entity;

import java.util.List;

public class MainTaskMsgEntity {
    private String title; //标题
    private String pagerUrl;
    private String type;    // 用于标示类型
    private String titleImageUrl;
    private String titleMoreUrl;// 底部更多跳转内容
    /**
     * Null until setViewPagerEntityList is called, so callers must check it before iterating.
     */
    private List<ViewPagerEntity> viewPagerEntityList;

    public List<ViewPagerEntity> getViewPagerEntityList() {
        return viewPagerEntityList;
    }

    public void setViewPagerEntityList(List<ViewPagerEntity> viewPagerEntityList) {
        this.viewPagerEntityList = viewPagerEntityList;
    }

    public String getPagerUrl() {
        return pagerUrl;
    }

    public void setPagerUrl(String pagerUrl) {
        this.pagerUrl = pagerUrl;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleImageUrl(String titleImageUrl) {
        this.titleImageUrl = titleImageUrl;
    }

    public void setTitleMoreUrl(String titleMoreUrl) {
        this.titleMoreUrl = titleMoreUrl;
    }

    public String getTitleImageUrl() {
        return titleImageUrl;
    }

    public String getTitleMoreUrl() {
        return titleMoreUrl;
    }
}
