/*
 * Serializable product offered in a story: id, description, image URL, order id, price text and a
 * StoryInfo. All are plain fields with getters and setters.
 */
package com.dravavio.qiwuentity;

import java.io.Serializable;

public class StoryProduct implements Serializable {

    private String controlId; // "产品ID",
    private String description; // "产品描述",
    private String imgUrl; // "产品图片URL",
    private String orderid; // "订单id",
    /**
     * Price is text and is never parsed here.
     */
    private String price; // "产品价格",
    private StoryInfo storyinfo; // "情景信息"

    /**
     * 商品ID
     */
    public String getControlId() {
        return controlId;
    }

    /**
     * 商品描述
     */
    public String getDescription() {
        return description;
    }

    /**
     * 商品图片链接
     */
    public String getImgUrl() {
        return imgUrl;
    }

    /**
     * 订单ID
     */
    public String getOrderid() {
        return orderid;
    }

    /**
     * 商品价格
     */
    public String getPrice() {
        return price;
    }

    /**
     * 情景信息
     */
    public StoryInfo getStoryinfo() {
        return storyinfo;
    }

    public void setControlId(String controlId) {
        this.controlId = controlId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    /**
     * Stores the given StoryInfo reference itself; no copy is made.
     */
    public void setStoryinfo(StoryInfo storyinfo) {
        this.storyinfo = storyinfo;
    }
}
