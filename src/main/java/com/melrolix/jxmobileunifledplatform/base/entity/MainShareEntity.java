/*
 * Plain data holder with one getter and setter per field and no logic. The share and read counts
 * are kept as strings.
 */
package com.melrolix.jxmobileunifledplatform.base.entity;

/**
 * 首页分享信息（shareNumber、readNumber、shareContent、shareIconUrl、shareTitle、shareUrl）。
 */
public class MainShareEntity {

    /**
     * Stored as text exactly as set; callers that need a number must parse it themselves.
     */
    private String shareNumber;
    private String readNumber;
    /**
     * This field and the next are reached only through getSharContent/setSharContent and
     * getSharIconUrl/setSharIconUrl, matching these spellings.
     */
    private String sharContent;
    private String sharIconUrl;
    private String shareTitle;
    private String shareUrl;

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
