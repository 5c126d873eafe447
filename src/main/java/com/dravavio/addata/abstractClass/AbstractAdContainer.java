/*
 * The base class for ad containers. Subclasses attach their views through bindAdViews, show a
 * splash item through showAd2, report progress through AdRequestCallback, and free resources in
 * destroy. It also holds three public flags for shown, failed and enabled state, which any code
 * can read or write directly.
 */
package com.dravavio.addata.abstractClass;

import android.app.Activity;
import android.view.ViewGroup;

import com.dravavio.qiwuentity.QiWuError;
import com.dravavio.qiwuentity.hudongxiaoshuo.mobile.SplashAdConfig.SplashAdItem;

/**
 * 广告基础容器类
 */
public abstract class AbstractAdContainer {
    public boolean hasShown = false;  // 是否显示
    public boolean hasError = false;  // 加载失败标记 使用布尔值
    /**
     * Starts as true. isEnabled and setEnabled wrap this same public field.
     */
    public boolean enabled = true;  // 默认启用

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * 绑定广告
     *
     * @param container 广告容器
     * @param bannerView 图片广告容器
     */
    public abstract void bindAdViews(ViewGroup container, ViewGroup bannerView, ViewGroup middleBottomContainer);
    /**
     * The callback is declared with the raw AdRequestCallback type, so the type of config it
     * receives is not checked.
     */
    public abstract void showAd2(Activity context, SplashAdItem config, AdRequestCallback callback);




    public interface AdRequestCallback<T> {
        void onStart();
        void onSuccess(T config);
        /**
         * On error, the callback receives both a data object of type T and the error.
         */
        void onError(T errorAdData2, QiWuError error);
    }

    /**
     * 释放资源（留给子类实现）
     */
    public abstract void destroy();
}
