/*
 * Describes one page of a pager: a title icon, a title, body text, a count, the address for the
 * page itself, and two labelled buttons that each pair a name with a target address. All fields
 * are Strings that start null and are set and read one by one. Nothing ties a button's name to its
 * address except the shared 1 or 2 suffix.
 */
package com.melrolix.jxmobileunifledplatform.mainbusiness.entity;

public class ViewPagerEntity {
    private String mTitleIcon; // 标题图标
    /**
     * targetButtonUrl1 pairs with targetName1, and targetButtonUrl2 with targetName2, only by
     * suffix. Setting one half of a pair leaves the other half null.
     */
    private String targetButtonUrl1;
    private String targetButtonUrl2;
    private String title; //标题
    private String content;
    private String targetUrl; //跳转内容链接
    /**
     * count is text such as '3', stored without being parsed here.
     */
    private String count;
    private String targetName1;
    private String targetName2;

    public String getTargetName1() {
        return targetName1;
    }

    public String getTargetName2() {
        return targetName2;
    }

    public void setTargetName1(String targetName1) {
        this.targetName1 = targetName1;
    }

    public void setTargetName2(String targetName2) {
        this.targetName2 = targetName2;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getCount() {
        return count;
    }

    public String getTargetButtonUrl1() {
        return targetButtonUrl1;
    }

    public String getTargetButtonUrl2() {
        return targetButtonUrl2;
    }

    public String getmTitleIcon() {
        return mTitleIcon;
    }

    public void setmTitleIcon(String mTitleIcon) {
        this.mTitleIcon = mTitleIcon;
    }

    public void setTargetButtonUrl1(String targetButtonUrl1) {
        this.targetButtonUrl1 = targetButtonUrl1;
    }

    public void setTargetButtonUrl2(String targetButtonUrl2) {
        this.targetButtonUrl2 = targetButtonUrl2;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getTargetUrl() {
        return targetUrl;
    }
}
