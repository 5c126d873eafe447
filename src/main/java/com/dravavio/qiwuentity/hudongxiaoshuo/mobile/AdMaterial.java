/*
 * Carries one ad material record as plain mutable fields: ids for the platform, app, ad and
 * material, display text, a media type and URL, jump targets as a URL and a deep link, and an
 * integer ecpm. Every field has a getter and setter that store and return values unchanged, with
 * no validation.
 */
package com.dravavio.qiwuentity.hudongxiaoshuo.mobile;

import java.io.Serializable;

public class AdMaterial implements Serializable {

    private String adPlatformId;
    private String appAdId;
    private String appId;
    private String description;
    /**
     * A primitive int, so it reads 0 when never set, and a caller cannot tell an unset value from
     * an explicit zero.
     */
    private int ecpm;
    /**
     * The two jump fields are independent: nothing here picks which one is used or requires either
     * to be present.
     */
    private String jumpDeeplink;
    private String jumpUrl;
    private String materialId;
    /**
     * Stored as free text, and no check ties mediaType to the form of mediaUrl.
     */
    private String mediaType;
    private String mediaUrl;
    private String name;
    private String title;

    public void setName(String name) {
        this.name = name;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAdPlatformId() {
        return adPlatformId;
    }

    public String getAppAdId() {
        return appAdId;
    }

    public String getAppId() {
        return appId;
    }

    public String getDescription() {
        return description;
    }

    public int getEcpm() {
        return ecpm;
    }

    public String getJumpDeeplink() {
        return jumpDeeplink;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public String getMaterialId() {
        return materialId;
    }

    public String getMediaType() {
        return mediaType;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public void setAdPlatformId(String adPlatformId) {
        this.adPlatformId = adPlatformId;
    }

    public void setAppAdId(String appAdId) {
        this.appAdId = appAdId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEcpm(int ecpm) {
        this.ecpm = ecpm;
    }

    public void setJumpDeeplink(String jumpDeeplink) {
        this.jumpDeeplink = jumpDeeplink;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public void setMaterialId(String materialId) {
        this.materialId = materialId;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }
}
