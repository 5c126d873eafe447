/*
 * Serializable summary of one work as held in a WorkPage list: names, intro, labels, tip, image,
 * an int hot value, a free flag and a modification time kept as a String. Accessors read and write
 * fields directly with no checks.
 */
package com.dravavio.qiwuentity;

import java.io.Serializable;
import java.util.List;

public class WorkItem implements Serializable {

    private String aipioneerUsername;
    private String workName;
    private String authorName;
    private String intro;
    private List<String > labels;
    private String tip;
    private String image;
    /**
     * hot defaults to 0 and free to false when never set, so an unset item reads as not free with
     * zero hot.
     */
    private int hot;
    private boolean free;
    /**
     * gmtModified is stored as text, not as a date type, so ordering or comparing items by it
     * requires parsing first.
     */
    private String gmtModified;

    public String getAipioneerUsername() {
        return aipioneerUsername;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getGmtModified() {
        return gmtModified;
    }

    public int getHot() {
        return hot;
    }

    public String getImage() {
        return image;
    }

    public String getIntro() {
        return intro;
    }

    public List<String> getLabels() {
        return labels;
    }

    public String getTip() {
        return tip;
    }

    public String getWorkName() {
        return workName;
    }

    public boolean isFree() {
        return free;
    }

    public void setAipioneerUsername(String aipioneerUsername) {
        this.aipioneerUsername = aipioneerUsername;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    public void setGmtModified(String gmtModified) {
        this.gmtModified = gmtModified;
    }

    public void setHot(int hot) {
        this.hot = hot;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    /**
     * Keeps the caller's list rather than a copy, and a null argument leaves getLabels returning
     * null.
     */
    public void setLabels(List<String> labels) {
        this.labels = labels;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public void setWorkName(String workName) {
        this.workName = workName;
    }
}
