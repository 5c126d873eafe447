package com.dravavio.addata.abstractClass;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.dravavio.qiwuentity.QiWuError;
import com.dravavio.qiwuentity.hudongxiaoshuo.mobile.AdSettings.InfoStream.InfoStreamConfig;
import com.dravavio.qiwuentity.hudongxiaoshuo.mobile.AdSettings.Interstitial.InterstitialConfig;

/**
 * 广告加载抽象类
 * 负责广告的加载、重试逻辑和生命周期管理
 */
public abstract class AbstractAdLoader {

    /** 是否启用缓存 */
    public boolean enableCache = false;
    /** 是否正在加载 */
    public boolean isLoading = false;
    /** 当前重试次数 */
    public int retryCount = 0;
    /** 超时时间 */
    public int timeoutSeconds = 50;
    /** 最大重试次数 */
    public int maxRetryCount = 2;
    /** 广告单元ID */
    public String adUnitId = "";
    /** 广告位置 */
    public String adPosition = "";

    /**
     * How the info-stream slot refreshes: ChatAdManager keeps the info stream's cmdAd in
     * maxRetryCount (2 = once per dialogue round).
     */
    public int getTriggerMode() {
        return maxRetryCount;
    }

    /**
     * The top priority of the info-stream slots: ChatAdManager keeps it in retryCount.
     */
    public int getPriority() {
        return retryCount;
    }

    /**
     * What ChatAdManager keeps in timeoutSeconds: the info stream's screen limit, the share (in %)
     * of the chat area an ad may take. The chat screen only logs it.
     */
    public int getAdType() {
        return timeoutSeconds;
    }

    /**
     * 设置重试次数
     * @param retryCount 重试次数
     */
    public void setRetryCount(int retryCount) {
        // retryCount is stored as given with no range check; resetting to 0 is left to callers.
        this.retryCount = retryCount;
    }

    /**
     * 设置超时时间
     * @param timeoutSeconds 超时时间
     */
    public void setTimeoutSeconds(int timeoutSeconds) {
        this.timeoutSeconds = timeoutSeconds;
    }

    /**
     * 广告回调接口
     * 用于接收广告加载状态回调
     */
    public interface AdCallback {
        /**
         * 广告加载成功回调
         * @param bAd 广告数据
         * @param adInfo 广告错误信息
         */
        void onAdLoaded(AdData2 bAd, QiWuError adInfo);
        /**
         * 广告加载失败回调
         * @param errorAd 广告数据
         */
        void onAdFailed(AdData2 errorAd);
        /**
         * 广告关闭回调
         */
        void onAdDismissed();
    }

    /**
     * 加载广告（使用默认配置）
     * @param activity 上下文
     * @param adPosition 广告位置
     * @param adUnitId 广告单元ID
     * @param callback 广告回调
     */
    public abstract void loadAd(Activity activity, String adPosition,  String adUnitId, AdCallback callback);
    /**
     * 请求广告（子类实现具体逻辑）
     * @param context 上下文
     * @param config 广告配置
     * @param adPosition 广告位置
     * @param adUnitId 广告单元ID
     * @param fixedContainer 固定容器（如底部广告容器）
     * @param contentContainer 内容容器（如信息流广告容器）
     * @param callback 广告回调
     */
    public abstract void requestAd(Context context, InfoStreamConfig config, String adPosition,
                                      String adUnitId, ViewGroup fixedContainer,
                                      ViewGroup contentContainer, AdCallback callback);

    /**
     * Interstitial display path; it takes its own config type rather than InfoStreamConfig.
     */
    public abstract void showAd (Activity activity,InterstitialConfig interstitialConfig, AdCallback callback);


    /**
     * 释放资源（子类重写）
     */
    public abstract void destroy();

    /**
     * 加载广告（使用默认配置，可指定容器）
     * @param context 上下文
     * @param config 广告配置
     * @param adUnitId 广告单元ID
     * @param fixedContainer 固定容器（如底部广告容器）
     * @param floatContainer 浮动容器（如信息流广告容器）
     * @param callback 广告回调
     */
    public void loadAdWithDefaults(Context context,
                                   InfoStreamConfig config,
                                   String adUnitId,
                                   ViewGroup fixedContainer,
                                   ViewGroup floatContainer,
                                   AdCallback callback) {
        // Sends the loader's own adPosition field, "" by default, rather than a parameter, so set
        // adPosition before calling.
        requestAd(context, config, adPosition, adUnitId,
                fixedContainer, floatContainer, callback);
    }

}
