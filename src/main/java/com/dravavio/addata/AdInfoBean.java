/*
 * A simple holder for an ad's title and content type strings. The no-argument constructor leaves
 * both null; the other constructor sets only the title.
 */
package com.dravavio.addata;

public class AdInfoBean {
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

    public AdInfoBean(){};

    public AdInfoBean(String title) {
        this.title = title;
    }

    /**
     * Builds a debug string in which null fields print as the text null.
     */
    @Override
    public String toString() {
        return "AdInfoBean{" +
                "title='" + title + '\'' +
                ", adContentType='" + adContentType + '\'' +
                '}';
    }
}
