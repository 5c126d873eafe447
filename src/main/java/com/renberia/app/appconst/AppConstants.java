/*
 * Holds app-wide constants: two agreement text URLs, path-style keys for ad, crash-report and pay
 * app ids and for app flags, two pay method labels, four pay error codes and storage keys. Of
 * these, the code shown reads only the WeChat pay app id path and wxResultKey, both in
 * BaseWXPayActivity.
 */
package com.renberia.app.appconst;

public class AppConstants {

    /** 用户协议 */
    public static String userAgreementUrl = "http://image.content.example/media/txt/mobileapp/user_content.txt";
    /** 隐私政策 */
    public static String privacyPolicyUrl = "http://image.content.example/media/txt/mobileapp/privacy_content.txt";
    //联盟Channel
    public static final String unionAdChannelPath = "/UnionAd/Channel";
    //联盟AppId
    public static final String unionAdAppIdPath = "/UnionAd/AppId";
    // tt 广告 id
    public static final String ttAdAppIdPath = "/TTAd/AppId";
    // smaato 广告 id
    public static final String smaatoAdAppIdPath = "/SMAATOAd/AppId";
    // ks 广告 id
    public static final String ksAdAppIdPath = "/KSAd/AppId";
    // bugly app id
    public static final String buglyAppIdPath = "/Bugly/AppId";
    // 广告 sdk id
    public static final String sdkAdAppIdPath = "/QIWuAd/AppId";
    // 穿山甲 广告 id
    public static final String csjAdAppIdPath = "/CSJAdGM/AppId";
    // 微信支付 id
    public static final String weChatPayAppIdPath = "/Pay/WeChatPay/AppId";
    // 微信支付
    public static final String weChatPayLabel = "微信支付";
    // 支付宝支付
    public static final String alipayLabel = "支付宝支付";
    public static final int payErrorCodeOne = 100091;
    public static final int payErrorCodeTwo = 10009;
    public static final int payErrorCodeThree = 10006;
    public static final int payErrorCodeFour = 10012;
    /**
     * SpHelper key under which BaseWXPayActivity stores the errCode of the last WeChat pay
     * response as an int.
     */
    public static final String wxResultKey = "WX_RESULT1";

    /** 是否已同意协议 */ public static final String isAgreementPath = "/App/IsAgreement";
    /** 是否第一次进入应用 */ public static final String isFirstPath = "/App/IsFirst";
    /** 静音 */ public static final String isMutePath = "/App/IsMute";

    /** 关键行为是否完成 */
    public static final String isCompleteKeyBehaviorPath = "/App/IsCompleteKeyBehavior";

    /** 用户性别 */
    public static final String userSexKey = "UserSex";
}
