/*
 * Serializable record of one order: identifiers, payment, invoice, refund and status fields, plus
 * a nested passenger breakdown. Every accessor reads or writes one field directly with no checks
 * or conversion, so numeric fields start at 0, the boolean at false and object fields at null
 * until set. Getters and setters are interleaved rather than grouped, so look members up by name.
 * The nested PassengerCount is an inner class, tied to the Order2 instance that creates it.
 */
package com.dravavio.qiwuentity;

import java.io.Serializable;
import java.util.List;

public class Order2 implements Serializable {

    /**
     * Four separate string identifiers (actualId, id, orderId, paymentId) sit side by side; the
     * class never derives one from another or checks that they agree.
     */
    private String actualId;
    private String channelType;
    private String content;
    /**
     * createStampTime is a long while createTime is a String; the two are set independently, and
     * nothing here converts between them or reconciles them.
     */
    private long createStampTime;
    private String createTime;
    private boolean drawBill;
    private String flightNoRelation;
    private String id;
    private int invoiceState;
    private String orderId;
    private int orderType;
    private String paymentId;
    private String paymentTime;
    private double paymentTotal;
    private int paymentType;
    /**
     * refundNo is a list and refundNum a separate int; nothing keeps refundNum equal to
     * refundNo.size(), and refundNo stays null until setRefundNo is called.
     */
    private List<String> refundNo;
    private int refundNum;
    private String seatType;
    /**
     * state and status are two distinct int fields, both defaulting to 0; no range is defined or
     * checked for either here.
     */
    private int state;
    private int status;
    private int supplyType;
    private long term;
    private String title;
    private double total;
    private String updateTime;
    private String userId;
    /**
     * Holds a PassengerCount object, not a numeric type code, and is null until setType is called.
     */
    private PassengerCount type;


    public String getTitle() {
        return title;
    }

    public double getTotal() {
        return total;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getUserId() {
        return userId;
    }

    public void setActualId(String actualId) {
        this.actualId = actualId;
    }

    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateStampTime(long createStampTime) {
        this.createStampTime = createStampTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setDrawBill(boolean drawBill) {
        this.drawBill = drawBill;
    }

    public void setFlightNoRelation(String flightNoRelation) {
        this.flightNoRelation = flightNoRelation;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setInvoiceState(int invoiceState) {
        this.invoiceState = invoiceState;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public void setPaymentId(String paymentId) {
        this.paymentId = paymentId;
    }

    public void setPaymentTime(String paymentTime) {
        this.paymentTime = paymentTime;
    }

    public void setPaymentTotal(double paymentTotal) {
        this.paymentTotal = paymentTotal;
    }

    public void setPaymentType(int paymentType) {
        this.paymentType = paymentType;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through getRefundNo.
     */
    public void setRefundNo(List<String> refundNo) {
        this.refundNo = refundNo;
    }

    public void setRefundNum(int refundNum) {
        this.refundNum = refundNum;
    }

    public void setSeatType(String seatType) {
        this.seatType = seatType;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSupplyType(int supplyType) {
        this.supplyType = supplyType;
    }

    public void setTerm(long term) {
        this.term = term;
    }

    public String getActualId() {
        return actualId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getChannelType() {
        return channelType;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public String getContent() {
        return content;
    }

    /**
     * Because PassengerCount is an inner class, the argument must be built from some Order2
     * (order.new PassengerCount()). It keeps a reference to that instance, which need not be this
     * one.
     */
    public void setType(PassengerCount type) {
        this.type = type;
    }

    public long getCreateStampTime() {
        return createStampTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean getDrawBill() {
        return drawBill;
    }

    public PassengerCount getType() {
        return type;
    }

    public String getFlightNoRelation() {
        return flightNoRelation;
    }

    public String getId() {
        return id;
    }

    public int getInvoiceState() {
        return invoiceState;
    }

    public String getOrderId() {
        return orderId;
    }

    public int getOrderType() {
        return orderType;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public String getPaymentTime() {
        return paymentTime;
    }

    public double getPaymentTotal() {
        return paymentTotal;
    }

    public int getPaymentType() {
        return paymentType;
    }

    /**
     * Returns the stored list itself, or null if it was never set.
     */
    public List<String> getRefundNo() {
        return refundNo;
    }

    public int getRefundNum() {
        return refundNum;
    }

    public String getSeatType() {
        return seatType;
    }

    public int getState() {
        return state;
    }

    public int getStatus() {
        return status;
    }

    public int getSupplyType() {
        return supplyType;
    }

    public long getTerm() {
        return term;
    }

    /**
     * Inner, non-static class: each instance holds a hidden reference to the Order2 that created
     * it, and serializing it writes that Order2 too. Its four int counts each default to 0.
     */
    public class PassengerCount implements Serializable {
        private int baby;
        private int child;
        private int hotel;
        private int major;

        public int getBaby() {
            return baby;
        }

        public int getChild() {
            return child;
        }

        public int getHotel() {
            return hotel;
        }

        public int getMajor() {
            return major;
        }


        /**
         * These setters accept any int, including negatives, and no total across the four counts
         * is kept.
         */
        public void setBaby(int baby) {
            this.baby = baby;
        }

        public void setChild(int child) {
            this.child = child;
        }

        public void setHotel(int hotel) {
            this.hotel = hotel;
        }

        public void setMajor(int major) {
            this.major = major;
        }
    }
}
