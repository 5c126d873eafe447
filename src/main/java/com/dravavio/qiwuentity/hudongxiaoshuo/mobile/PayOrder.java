/*
 * Holds one payment order: its own id, third-party order and user ids, an integer pay state and
 * pay type, a finish time as a long, and the total fee as a double, each with a plain getter and
 * setter.
 */
package com.dravavio.qiwuentity.hudongxiaoshuo.mobile;

import java.io.Serializable;

public class PayOrder implements Serializable {

    private long finishTime;
    private String orderId;
    /**
     * Both are integer codes stored as given, and this class does not define what any value means.
     */
    private int payState;
    private int payType;
    private String thirdOrderId;
    private String thirdUserId;
    /**
     * Stored as a double, so decimal amounts are held in binary floating point; for example, 0.1 +
     * 0.2 gives 0.30000000000000004.
     */
    private double totalFee;

    public long getFinishTime() {
        return finishTime;
    }

    public String getOrderId() {
        return orderId;
    }

    public int getPayState() {
        return payState;
    }

    public int getPayType() {
        return payType;
    }

    public String getThirdOrderId() {
        return thirdOrderId;
    }

    public String getThirdUserId() {
        return thirdUserId;
    }

    public double getTotalFee() {
        return totalFee;
    }

    public void setFinishTime(long finishTime) {
        this.finishTime = finishTime;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPayState(int payState) {
        this.payState = payState;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public void setThirdOrderId(String thirdOrderId) {
        this.thirdOrderId = thirdOrderId;
    }

    public void setThirdUserId(String thirdUserId) {
        this.thirdUserId = thirdUserId;
    }

    public void setTotalFee(double totalFee) {
        this.totalFee = totalFee;
    }
}
