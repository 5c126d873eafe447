/*
 * A plain data holder for one ad's details. It stores the id, source, tag and description, and a
 * validity window given as start and end times. It also stores the display width, height and
 * duration, a maximum show count, the display type, priority and sort order, and the landing, icon
 * and cover image URLs. It has no logic: values pass through getters and setters unchecked, so
 * range or consistency checks, such as start before end, must happen where the bean is filled or
 * read.
 */
package com.dravavio.addata;

public class AdDetailBean {
    /**
     * 广告id
     */
    private Long adId;
    /**
     * 广告来源
     */
    private String adSource;
    /**
     * 广告标签
     */
    private String adTag;
    /**
     * 广告描述
     */
    private String description;
    /**
     * 有效期开始时间
     */
    private Long startTime;
    /**
     * 有效期结束时间
     */
    private Long endTime;
    /**
     * 广告排序
     */
    private int sortOrder;
    /**
     * 广告展示宽
     */
    private int width;
    /**
     * 广告展示高
     */
    private int height;
    /**
     * 广告展示时长
     */
    private int duration;
    /**
     * 最大展示次数
     */
    private int maxShowCount;
    /**
     * 展示方式
     */
    private int displayType;
    /**
     * 优先级
     */
    private int priority;
    /**
     * 跳转链接
     */
    private String landingUrl;
    /**
     * The icon image URL. Like the other string fields, it stays null until set.
     */
    private String iconUrl;
    /**
     * 封面图
     */
    private String imageUrl;
    /**
     * 预留
     */
    private int reserved;

    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setLandingUrl(String landingUrl) {
        this.landingUrl = landingUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getAdSource() {
        return adSource;
    }

    public String getAdTag() {
        return adTag;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns the boxed value, which is null if it was never set. Assigning the result to a long
     * unboxes it and throws NullPointerException when it is null.
     */
    public Long getStartTime() {
        return startTime;
    }

    /**
     * Like the start time, this is boxed and may be null, so check it before comparing it as a
     * number.
     */
    public Long getEndTime() {
        return endTime;
    }

    /**
     * The id is boxed, so an unset id is null rather than 0.
     */
    public Long getAdId() {
        return adId;
    }

    /**
     * The int fields default to 0 when never set, so here 0 cannot be told apart from an unset
     * value.
     */
    public int getSortOrder() {
        return sortOrder;
    }

    public int getWidth() {
        return width;
    }

    public int getDuration() {
        return duration;
    }

    public int getMaxShowCount() {
        return maxShowCount;
    }

    public int getDisplayType() {
        return displayType;
    }

    public int getPriority() {
        return priority;
    }

    public int getHeight() {
        return height;
    }

    public String getLandingUrl() {
        return landingUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setAdSource(String adSource) {
        this.adSource = adSource;
    }

    public void setAdTag(String adTag) {
        this.adTag = adTag;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Accepts null, which leaves the start time unset.
     */
    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public void setAdId(Long adId) {
        this.adId = adId;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setMaxShowCount(int maxShowCount) {
        this.maxShowCount = maxShowCount;
    }

}
