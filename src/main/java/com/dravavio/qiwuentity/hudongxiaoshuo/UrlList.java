/*
 * Holds a list of URL strings behind a getter and setter, and is marked Serializable.
 */
package com.dravavio.qiwuentity.hudongxiaoshuo;

import java.io.Serializable;
import java.util.List;

public class UrlList implements Serializable {

    private List<String> urls;
    public List<String> getUrls() {
        return urls;
    }

    public void setUrls(List<String> urls) {
        this.urls = urls;
    }
}
