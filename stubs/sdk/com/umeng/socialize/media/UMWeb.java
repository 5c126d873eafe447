/*
 * Stand-in for the Umeng share SDK (com.umeng.socialize.media): UMWeb, a web page to share; its text
 * form ("title url") is what the stand-in ShareAction hands to the target app.
 */
package com.umeng.socialize.media;

public class UMWeb {
    private final String url;
    private String title;
    private String description;
    private UMImage thumb;

    public UMWeb(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    @Override
    public String toString() {
        return title == null ? url : title + " " + url;
    }
}
