/*
 * Holds one row of the QiWuAdInform table as a plain mutable object. ChatAdDaoEntityDao builds
 * instances from cursor rows through the full constructor, refills existing ones through the
 * setters, and reads them back through the getters when it binds insert and update statements. The
 * object-typed fields are nullable and are stored as SQL NULL when null. The six int flags are
 * primitives mapped to NOT NULL columns, so they are always written, and they default to 0 on an
 * instance made with the no-argument constructor. The class has no validation and no derived
 * state; each accessor only reads or writes its one field.
 */
package com.dravavio.database_dravavio.bean;

public class ChatAdDaoEntity {


    //ID
    private Long id;

    /**
     * Unlike id, which is the table's primary key and stays null until the row is inserted, uuid
     * is an ordinary nullable TEXT column with no uniqueness constraint in the table definition.
     */
    private String uuid;

    //广告类型 开屏/信息流 INSTREAM_AD_STRING
    private String adType;

    //广告位ID
    private String adAPPId;

    /**
     * Stored in its own LOCAL_AD_APP_ID column, apart from adAPPId's AD_APPID column; the DAO
     * reads and writes the two independently, and nothing here ties their values together.
     */
    private String localAdAppId;

    //第三方ID TT
    private String thirdAdID;

    //第三方广告平台
    private String adPlatform;

    //创建时间
    private Long createTime;

    //请求结束时间
    private Long endTime;

    //报错
    private String error;

    //0 成功 1 失败
    private String code;

    //消息
    private String message;

    //ecpm
    private String ecpm;

    //广告标题
    private String ad_title;

    //广告描述
    private String ad_desc;

    //广告内容型
    private String ad_content_type;

    //视频时长
    private String ad_video_duration;

    //测试广告的标注字段
    private String testString;

    //是否有广告
    private int isContains;

    //是否是加载后回调
    private int isLoad;

    //是否是渲染后回调
    private int isRender;

    //是否是曝光上报
    private int isExposure;

    //是否是点击上报
    private int isClick;

    //是否是下载完成
    private int isPutDown;

    /**
     * Parameter order must follow the table's column order, because ChatAdDaoEntityDao.readEntity
     * passes cursor columns offset+0 to offset+23 to this constructor by position; for example the
     * 19th argument, isContains, receives column offset+18. Swapping two String parameters would
     * still compile but would load values into the wrong fields.
     */
    public ChatAdDaoEntity(Long id, String uuid, String adType, String adAPPId, String localAdAppId, String thirdAdID, String adPlatform, Long createTime, Long endTime, String error, String code, String message, String ecpm, String ad_title, String ad_desc, String ad_content_type, String ad_video_duration, String testString, int isContains, int isLoad, int isRender, int isExposure, int isClick, int isPutDown) {
        this.id = id;
        this.uuid = uuid;
        this.adType = adType;
        this.adAPPId = adAPPId;
        this.localAdAppId = localAdAppId;
        this.thirdAdID = thirdAdID;
        this.adPlatform = adPlatform;
        this.createTime = createTime;
        this.endTime = endTime;
        this.error = error;
        this.code = code;
        this.message = message;
        this.ecpm = ecpm;
        this.ad_title = ad_title;
        this.ad_desc = ad_desc;
        this.ad_content_type = ad_content_type;
        this.ad_video_duration = ad_video_duration;
        this.testString = testString;
        this.isContains = isContains;
        this.isLoad = isLoad;
        this.isRender = isRender;
        this.isExposure = isExposure;
        this.isClick = isClick;
        this.isPutDown = isPutDown;
    }

    /**
     * Leaves every object field null and every int flag 0; if such an instance is inserted, its
     * null id is left unbound, so the database assigns the row id.
     */
    public ChatAdDaoEntity() {
    }

    public String getAdAPPId() {
        return this.adAPPId;
    }

    public String getAdPlatform() {
        return this.adPlatform;
    }

    public String getAdType() {
        return this.adType;
    }

    public String getAd_content_type() {
        return this.ad_content_type;
    }

    public String getAd_desc() {
        return this.ad_desc;
    }

    public String getAd_title() {
        return this.ad_title;
    }

    public String getAd_video_duration() {
        return this.ad_video_duration;
    }

    public String getCode() {
        return this.code;
    }

    public Long getCreateTime() {
        return this.createTime;
    }

    public String getEcpm() {
        return this.ecpm;
    }

    public Long getEndTime() {
        return this.endTime;
    }

    public String getError() {
        return this.error;
    }

    /**
     * A null result means the DAO treats the entity as having no row yet: hasKey returns false and
     * bindValues leaves the _id parameter unbound.
     */
    public Long getId() {
        return this.id;
    }

    public int getIsClick() {
        return this.isClick;
    }

    public int getIsContains() {
        return this.isContains;
    }

    public int getIsExposure() {
        return this.isExposure;
    }

    public int getIsLoad() {
        return this.isLoad;
    }

    public int getIsPutDown() {
        return this.isPutDown;
    }

    public int getIsRender() {
        return this.isRender;
    }

    public String getLocalAdAppId() {
        return this.localAdAppId;
    }

    public String getMessage() {
        return this.message;
    }

    public String getTestString() {
        return this.testString;
    }

    public String getThirdAdID() {
        return this.thirdAdID;
    }

    public String getUuid() {
        return this.uuid;
    }

    public void setAdAPPId(String adAPPId) {
        this.adAPPId = adAPPId;
    }

    public void setAdPlatform(String adPlatform) {
        this.adPlatform = adPlatform;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public void setAd_content_type(String ad_content_type) {
        this.ad_content_type = ad_content_type;
    }

    public void setAd_desc(String ad_desc) {
        this.ad_desc = ad_desc;
    }

    public void setAd_title(String ad_title) {
        this.ad_title = ad_title;
    }

    public void setAd_video_duration(String ad_video_duration) {
        this.ad_video_duration = ad_video_duration;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public void setEcpm(String ecpm) {
        this.ecpm = ecpm;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public void setError(String error) {
        this.error = error;
    }

    /**
     * Called by the DAO's updateKeyAfterInsert with the new row id, and by the three-argument
     * readEntity, which passes null when the _id column is NULL.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public void setIsClick(int isClick) {
        this.isClick = isClick;
    }

    public void setIsContains(int isContains) {
        this.isContains = isContains;
    }

    public void setIsExposure(int isExposure) {
        this.isExposure = isExposure;
    }

    public void setIsLoad(int isLoad) {
        this.isLoad = isLoad;
    }

    public void setIsPutDown(int isPutDown) {
        this.isPutDown = isPutDown;
    }

    public void setIsRender(int isRender) {
        this.isRender = isRender;
    }

    public void setLocalAdAppId(String localAdAppId) {
        this.localAdAppId = localAdAppId;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTestString(String testString) {
        this.testString = testString;
    }

    public void setThirdAdID(String thirdAdID) {
        this.thirdAdID = thirdAdID;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
