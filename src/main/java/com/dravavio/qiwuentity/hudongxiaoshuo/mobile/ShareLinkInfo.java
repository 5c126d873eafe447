/*
 * Describes a shareable link with a description, extra info, an image URL, a title and a transfer
 * URL, all plain strings stored and returned unchanged.
 */
package com.dravavio.qiwuentity.hudongxiaoshuo.mobile;

import java.io.Serializable;

public class ShareLinkInfo implements Serializable {

    private String des;
    /**
     * An opaque string that this class neither parses nor validates.
     */
    private String extraInfo;
    private String imageUrl;
    private String title;
    /**
     * No check ties transferUrl to imageUrl or requires either one to be set; both may be null.
     */
    private String transferUrl;

    public String getDes() {
        return des;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getTransferUrl() {
        return transferUrl;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTransferUrl(String transferUrl) {
        this.transferUrl = transferUrl;
    }
}
