/*
 * Serializable order record with ids, amount, channel, timing, goods and state fields, exposed
 * only through plain getters and setters. Money appears both as a double amount and as a text
 * unitPrice, and no code here ties them together or checks them against number.
 */
package com.dravavio.qiwuentity;

import java.io.Serializable;

public class Order implements Serializable {

    private String actualId;
    /**
     * Stored as a double, so decimal amounts such as 0.1 are held only approximately.
     */
    private double amount;
    private String appChannel;
    private String channelType;
    private long countdown;
    /**
     * Times are kept as strings and never parsed here.
     */
    private String createTime;
    private String goodsName;
    private String goodsType;
    private String node;
    private int number; // 数量
    private String orderId; // 订单项ID
    private String skillName;
    /**
     * state and status are separate ints with independent setters; nothing keeps them consistent.
     */
    private int state;
    private int status;
    private long term;
    /**
     * Text price, unlike the double amount; no conversion between them.
     */
    private String unitPrice;
    private String updateTime;
    private String workId;

    public void setCountdown(long countdown) {
        this.countdown = countdown;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public void setGoodsType(String goodsType) {
        this.goodsType = goodsType;
    }

    public void setNode(String node) {
        this.node = node;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setSkillName(String skillName) {
        this.skillName = skillName;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTerm(long term) {
        this.term = term;
    }

    public void setUnitPrice(String unitPrice) {
        this.unitPrice = unitPrice;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setWorkId(String workId) {
        this.workId = workId;
    }

    /**
     * No link between actualId and orderId is enforced here.
     */
    public String getActualId() {
        return actualId;
    }

    public double getAmount() {
        return amount;
    }

    public String getAppChannel() {
        return appChannel;
    }

    public String getChannelType() {
        return channelType;
    }

    public long getCountdown() {
        return countdown;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getGoodsType() {
        return goodsType;
    }

    public String getNode() {
        return node;
    }

    public int getNumber() {
        return number;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSkillName() {
        return skillName;
    }

    public int getState() {
        return state;
    }

    public int getStatus() {
        return status;
    }

    public long getTerm() {
        return term;
    }

    public String getUnitPrice() {
        return unitPrice;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getWorkId() {
        return workId;
    }

    public void setActualId(String actualId) {
        this.actualId = actualId;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setAppChannel(String appChannel) {
        this.appChannel = appChannel;
    }

    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }
}
