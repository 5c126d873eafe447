/*
 * Holds the same two strings as AdInfoBean, a title and a content type, with the same two
 * constructors. The no-argument constructor leaves both fields null.
 */
package com.dravavio.addata;

public class AdInfoSimpleBean {
    private String title;
    private String adContentType  ;

    public String getAdContentType() {
        return adContentType;
    }

    public String getTitle() {
        return title;
    }

    public void setAdContentType(String adContentType) {
        this.adContentType = adContentType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public AdInfoSimpleBean(){};

    public AdInfoSimpleBean(String title) {
        this.title = title;
    }

    /**
     * Prints under the AdInfoBean label, the same label AdInfoBean uses. Null fields print as the
     * text null.
     */
    @Override
    public String toString() {
        return "AdInfoBean{" +
                "title='" + title + '\'' +
                ", adContentType='" + adContentType + '\'' +
                '}';
    }
}
