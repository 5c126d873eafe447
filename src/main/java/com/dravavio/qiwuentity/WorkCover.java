/*
 * Serializable pair of an image reference string and a work name, with plain accessors and no
 * validation; both stay null until set.
 */
package com.dravavio.qiwuentity;

import java.io.Serializable;

public class WorkCover implements Serializable {

    private String imgUrl;
    private String  workName;

    public String getImgUrl() {
        return imgUrl;
    }

    public String getWorkName() {
        return workName;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setWorkName(String workName) {
        this.workName = workName;
    }

}
