/*
 * Holds one top-of-page item: a title and body text, the address opened when the item is clicked,
 * and the title and address of a separate see-more link. Every field is a String with a plain
 * getter and setter, and each starts out null.
 */
package com.melrolix.jxmobileunifledplatform.mainbusiness.entity;

public class MainTopEntity {
    private String title;// 标题
    private String content;
    /**
     * The click target and the see-more link are separate addresses, so one item can lead to two
     * different pages.
     */
    private String clickTargetURL;//跳转内容链接
    private String showDetailsLinkTitle;// 查看更多链接标题
    private String showDetailsLinkURL;// 查看更多链接
    public void setTitle(String title) {
        this.title = title;
    }
    public void setContent(String content) {
        this.content = content;
    }
    public String getClickTargetURL() {
        return clickTargetURL;
    }
    public void setClickTargetURL(String clickTargetURL) {
        this.clickTargetURL = clickTargetURL;
    }
    public String getTitle() {
        return title;
    }
    public String getContent() {
        return content;
    }
    public void setShowDetailsLinkTitle(String showDetailsLinkTitle) {
        this.showDetailsLinkTitle = showDetailsLinkTitle;
    }
    public void setShowDetailsLinkURL(String showDetailsLinkURL) {
        this.showDetailsLinkURL = showDetailsLinkURL;
    }
    public String getShowDetailsLinkTitle() {
        return showDetailsLinkTitle;
    }
    public String getShowDetailsLinkURL() {
        return showDetailsLinkURL;
    }


}
