/*
 * A plain holder for one native ad entry, filled by loadNativeAds. In that method the ad fields
 * (title, description, icon, pattern) come from the loaded ad. The id, work id and chapter id come
 * from the matching label: the id is the ad unit key joined with the label's position, the work id
 * is that position, and the chapter id is the label's open value.
 */
package com.dravavio.ad;

public class AdDataItem {
    /**
     * Also used as the key of the native ad data map that loadNativeAds hands to the render
     * helper, so two items with the same id share one entry there.
     */
    private String adId;
    private int patternType;
    private String description;
    private String  iconUrl;
    private int chapterId;
    private int workId;
    private String title;

    public String getAdId() {
        return adId;
    }

    public int getPatternType(){
        return patternType;
    }

    public String getDescription(){
        return description;
    }

    public String getIconUrl(){
        return  iconUrl;
    }

    public int getChapterId(){
        return chapterId;
    }

    public int getWorkId(){
        return workId;
    }

    public String getTitle(){
        return title;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }
    public void setPatternType(int patternType){
        this.patternType = patternType;
    }

    public void setDescription(String description){
        this.description = description;
    }

    public void setIconUrl(String  iconUrl){
        this.iconUrl = iconUrl;
    }

    public void setChapterId(int chapterId){
        this.chapterId =chapterId;
    }

    public void setWorkId(int workId){
        this.workId = workId;
    }

    public void setTitle(String title){
        this.title = title;
    }

}
