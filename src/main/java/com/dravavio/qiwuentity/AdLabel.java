/*
 * Serializable bean for a label attached to an ad: two ids, a label type string, a placement state
 * code and a position. It has only getters and setters and validates nothing.
 */
package com.dravavio.qiwuentity;

import java.io.Serializable;

public class AdLabel implements Serializable {


    private String adId;

    private String id;

    /**
     * 品类
     * Category
     * Service
     * UserDefined
     */
    private String labelType;

    /**
     * 位置状态
     * 1 左边
     * 2 右边
     * 3 不提现
     */
    private int open;

    /**
     * 标签位置
     */
    private int position;

    public String getAdId() {
        return adId;
    }

    public String getId() {
        return id;
    }

    public String getLabelType() {
        return labelType;
    }

    public int getOpen() {
        return open;
    }

    public int getPosition() {
        return position;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLabelType(String labelType) {
        this.labelType = labelType;
    }

    /**
     * Stores any int; nothing here limits it to the codes 1 to 3 listed on the field.
     */
    public void setOpen(int open) {
        this.open = open;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
