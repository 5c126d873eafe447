/*
 * String keys for ad options, plus two fallback numbers: an ad count of five and a timeout of
 * sixty seconds. Each key is a plain constant. Whether a key is read, and what reads it, depends
 * on the code that looks it up by this text, so renaming a value changes the lookup while renaming
 * a constant does not.
 */
package com.dravavio.ad;

public class AdConfigKeys {
    public static final String MIN_VIDEO_DURATION = "minVideoDuration";
    public static final String MAX_VIDEO_DURATION = "maxVideoDuration";
    public static final String MUTE = "mute";
    public static final String NETWORK = "network";
    public static final String NEED_COVER = "need_cover";
    public static final String NEED_PROGRESS = "need_progress";
    public static final String ENABLE_DETAIL_PAGE = "enable_detail_page";
    public static final String ENABLE_USER_CONTROL = "enable_user_control";
    public static final String DETAIL_PAGE_MUTED = "detail_page_muted";  // 详情页是否静音
    public static final String BUTTON_BIND_TO_CUSTOM_VIEW = "button_bind_to_custom_view";
    public static final String NONE_OPTION = "none_option";
    public static final String LOAD_AD_COUNT = "load_ad_count";  // 加载广告数量

    // 默认广告加载数量
    public static final int FALLBACK_AD_COUNT = 5;
    public static final int FALLBACK_TIMEOUT_SECONDS = 60;
}
