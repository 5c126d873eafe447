/*
 * Records one skill-pack order: order, actual, pack and type ids, skill and pack names, an amount,
 * a countdown, an effective flag, an expiry and a term, state and status codes, a node string, and
 * create and update times. Every method is a plain getter or setter, so the class enforces no rule
 * between its fields.
 */
package com.dravavio.qiwuentity.hudongxiaoshuo.mobile;

import java.io.Serializable;

public class SkillOrder implements Serializable {

    private String actualId;
    /**
     * A double, so decimal values such as 0.1 cannot be stored exactly in binary floating point.
     */
    private double amount;
    /**
     * A primitive int that reads 0 when unset. Nothing here counts it down; it only holds the
     * number it is given.
     */
    private int countdown;
    /**
     * The times here are strings while term is a long, and this class does no conversion between
     * them.
     */
    private String createTime;
    /**
     * Stored as given; it is not computed from expiredIn, term or state.
     */
    private boolean effective;
    private String expiredIn;
    private String node;
    private String orderId;
    private String skillName;
    private String skillPackId;
    private String skillPackName;
    private String skillTypeId;
    /**
     * state and status are two separate int codes with no enforced values, and setting one does
     * not change the other.
     */
    private int state;
    private int status;
    /**
     * A primitive long, so an unset term reads 0.
     */
    private long term;
    private String updateTime;

    public void setNode(String node) {
        this.node = node;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setSkillName(String skillName) {
        this.skillName = skillName;
    }

    public void setSkillPackId(String skillPackId) {
        this.skillPackId = skillPackId;
    }

    public void setSkillPackName(String skillPackName) {
        this.skillPackName = skillPackName;
    }

    public void setSkillTypeId(String skillTypeId) {
        this.skillTypeId = skillTypeId;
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

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getActualId() {
        return actualId;
    }

    public double getAmount() {
        return amount;
    }

    public int getCountdown() {
        return countdown;
    }

    public String getCreateTime() {
        return createTime;
    }

    public boolean isEffective() {
        return effective;
    }

    public String getExpiredIn() {
        return expiredIn;
    }

    public String getNode() {
        return node;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSkillName() {
        return skillName;
    }

    public String getSkillPackId() {
        return skillPackId;
    }

    public String getSkillPackName() {
        return skillPackName;
    }

    public String getSkillTypeId() {
        return skillTypeId;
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

    public String getUpdateTime() {
        return updateTime;
    }

    public void setActualId(String actualId) {
        this.actualId = actualId;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setCountdown(int countdown) {
        this.countdown = countdown;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setEffective(boolean effective) {
        this.effective = effective;
    }

    public void setExpiredIn(String expiredIn) {
        this.expiredIn = expiredIn;
    }
}
