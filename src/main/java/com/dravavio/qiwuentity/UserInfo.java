/*
 * Serializable user record whose setters mostly return this so calls can chain, for example new
 * UserInfo().setNickName(n).setUserPhone(p). The deprecated infoId accessors are wrapped by
 * getInfoIdValue and setInfoIdValue, which use the same field.
 */
package com.dravavio.qiwuentity;

import java.io.Serializable;
import java.util.List;

public class UserInfo implements Serializable {
    public boolean isAppActivated() {
        return appActivated;
    }

    /**
     * Returns this so the call can continue a chain.
     */
    public UserInfo setAppActivated(boolean appActivated) {
        this.appActivated = appActivated;
        return this;
    }

    /**
     * 应用是否已激活
     */
    private boolean appActivated;

    private String infoId;

    @Deprecated
    public String getInfoId() {
        return infoId;
    }

    /**
     * Delegates to the deprecated getter, so both return the same value.
     */
    public String getInfoIdValue() {
        return getInfoId();
    }

    /**
     * The list is stored as given, not copied.
     */
    private List<Integer> linkMansId;

    private String nickName;

    private String photoName;

    private String userPhone;

    @Deprecated
    public UserInfo setInfoId(String infoId) {
        this.infoId = infoId;
        return this;
    }

    /**
     * Returns void, unlike the chaining setters, so it ends a chain.
     */
    public void setInfoIdValue(String infoIdValue) {
        setInfoId(infoIdValue);
    }

    public UserInfo setLinkMansId(List<Integer> linkMansId) {
        this.linkMansId = linkMansId;
        return this;
    }

    public UserInfo setNickName(String nickName) {
        this.nickName = nickName;
        return this;
    }

    public UserInfo setPhotoName(String photoName) {
        this.photoName = photoName;
        return this;
    }

    public UserInfo setUserPhone(String userPhone) {
        this.userPhone = userPhone;
        return this;
    }

    public List<Integer> getLinkMansId() {
        return linkMansId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPhotoName() {
        return photoName;
    }

    public String getUserPhone() {
        return userPhone;
    }
}
