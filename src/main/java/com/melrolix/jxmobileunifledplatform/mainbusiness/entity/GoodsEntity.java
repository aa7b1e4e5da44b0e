/*
 * Serializable record for one product: its id, image address, two names, price, market price, link
 * and position, all kept as text. Most fields are public and also have accessors, so callers may
 * set them either way; only goodsIndex is private. Instances are carried in a TemplateEntity's
 * goods list.
 */
package com.melrolix.jxmobileunifledplatform.mainbusiness.entity;

import java.io.Serializable;

public class GoodsEntity implements Serializable {
    /**
     * Public fields bypass the setters, so a value written directly is the value the getters
     * return.
     */
    public String goodsId;// 商品ID
    public String goodsImgUrl;// 商品Img
    public String goodsName;// 商品名
    /**
     * Prices are strings, so no rounding or currency arithmetic happens here. A value such as
     * '19.90' is kept exactly as it was set.
     */
    public String goodsPrice;// 商品价格
    /**
     * goodsNameTrue is a second name field, independent of goodsName; nothing here copies one into
     * the other.
     */
    public String goodsNameTrue;// 商品名
    public String goodsMarketPrice;// 商品市场价
    public String goodsLinkURL;// 商品链接
    private String goodsIndex;// 位置

    public String getGoodsIndex() {
        return goodsIndex;
    }

    public void setGoodsIndex(String goodsIndex) {
        this.goodsIndex = goodsIndex;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public void setGoodsMarketPrice(String goodsMarketPrice) {
        this.goodsMarketPrice = goodsMarketPrice;
    }

    public void setGoodsLinkURL(String goodsLinkURL) {
        this.goodsLinkURL = goodsLinkURL;
    }

    public void setGoodsNameTrue(String goodsNameTrue) {
        this.goodsNameTrue = goodsNameTrue;
    }

    public void setGoodsImgUrl(String goodsImgUrl) {
        this.goodsImgUrl = goodsImgUrl;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public void setGoodsPrice(String goodsPrice) {
        this.goodsPrice = goodsPrice;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public String getGoodsMarketPrice() {
        return goodsMarketPrice;
    }

    public String getGoodsLinkURL() {
        return goodsLinkURL;
    }

    public String getGoodsNameTrue() {
        return goodsNameTrue;
    }

    public String getGoodsImgUrl() {
        return goodsImgUrl;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getGoodsPrice() {
        return goodsPrice;
    }
}
