/*
 * Serializable record of one skill order: string identifiers and price text, a map of price
 * entries and an attached StoryInfo. Accessors read and write fields directly without checks, so
 * unset fields stay null.
 */
package com.dravavio.qiwuentity;

import java.io.Serializable;
import java.util.HashMap;

public class SkillOrder implements Serializable {

    private String cardtime;
    private String imgUrl;
    private String orderid;
    /**
     * Unlike its neighbours, this field name starts with a capital letter. The accessors are
     * getPayType and setPayType, but code that reads fields by name must use PayType.
     */
    private String PayType;
    /**
     * price is a single String, separate from the skillPrice map; nothing here keeps the two
     * consistent.
     */
    private String price;
    private String skillId;
    private String skillPackName;
    /**
     * Declared as HashMap rather than Map, so setSkillPrice accepts only HashMap and its
     * subclasses such as LinkedHashMap. HashMap permits a null key and null values.
     */
    private HashMap<String,String> skillPrice;
    private String skillTypeId;
    private StoryInfo storyinfo;

    public String getCardtime() {
        return cardtime;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getOrderid() {
        return orderid;
    }

    public String getPayType() {
        return PayType;
    }

    public String getPrice() {
        return price;
    }

    public String getSkillId() {
        return skillId;
    }

    public String getSkillPackName() {
        return skillPackName;
    }

    public HashMap<String, String> getSkillPrice() {
        return skillPrice;
    }

    public String getSkillTypeId() {
        return skillTypeId;
    }

    public StoryInfo getStoryinfo() {
        return storyinfo;
    }

    public void setCardtime(String cardtime) {
        this.cardtime = cardtime;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public void setPayType(String PayType) {
        this.PayType = PayType;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setSkillId(String skillId) {
        this.skillId = skillId;
    }

    public void setSkillPackName(String skillPackName) {
        this.skillPackName = skillPackName;
    }

    public void setSkillPrice(HashMap<String, String> skillPrice) {
        this.skillPrice = skillPrice;
    }

    public void setSkillTypeId(String skillTypeId) {
        this.skillTypeId = skillTypeId;
    }

    /**
     * Stores the given StoryInfo reference itself, so edits made through getStoryinfo change the
     * same object the caller passed in.
     */
    public void setStoryinfo(StoryInfo storyinfo) {
        this.storyinfo = storyinfo;
    }
}
