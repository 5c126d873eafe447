/*
 * Serializable description of one story work: names, intro, preface, labels, a favorite flag, a
 * comment count as text, an apply time and an image reference. Accessors read and write fields
 * directly without validation, and toString renders most fields for logging.
 */
package com.dravavio.qiwuentity;

import java.io.Serializable;
import java.util.List;

public class StoryInfo implements Serializable {

    private String aipioneerUsername;
    private String workName;
    private String authorName;
    private String intro;
    private String preface;
    private List<String> labels;
    private boolean favorite;
    /**
     * totalComment is a String, not a number, so callers must parse it before doing any arithmetic
     * with it.
     */
    private String totalComment;
    /**
     * applyTime is a long with no unit fixed here; it stays 0 when never set.
     */
    private long applyTime;
    private String image;

    public String getAipioneerUsername() {
        return aipioneerUsername;
    }

    public long getApplyTime() {
        return applyTime;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getImage() {
        return image;
    }

    public String getIntro() {
        return intro;
    }

    /**
     * Returns the stored list itself or null; changing it alters this object's labels.
     */
    public List<String> getLabels() {
        return labels;
    }

    public String getPreface() {
        return preface;
    }

    public String getTotalComment() {
        return totalComment;
    }

    public String getWorkName() {
        return workName;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setAipioneerUsername(String aipioneerUsername) {
        this.aipioneerUsername = aipioneerUsername;
    }

    public void setApplyTime(long applyTime) {
        this.applyTime = applyTime;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setLabels(List<String> labels) {
        this.labels = labels;
    }

    public void setPreface(String preface) {
        this.preface = preface;
    }

    /**
     * Leaves out favorite and applyTime. A null string field prints inside quotes, so an unset
     * workName gives workName='null'. labels prints through List.toString, for example labels=[a,
     * b], or labels=null.
     */
    @Override
    public String toString() {
        return "StoryInfo{" +
                "aipioneerUsername='" + aipioneerUsername + '\'' +
                ", workName='" + workName + '\'' +
                ", authorName='" + authorName + '\'' +
                ", intro='" + intro + '\'' +
                ", preface='" + preface + '\'' +
                ", labels=" + labels +
                ", totalComment='" + totalComment + '\'' +
                ", image='" + image + '\'' +
                '}';
    }

    public void setTotalComment(String totalComment) {
        this.totalComment = totalComment;
    }

    public void setWorkName(String workName) {
        this.workName = workName;
    }
}
