/*
 * Holds the request parameters for one ad slot and starts loading it. loadAd sends the slot id,
 * type, position and the shared sConfigName to the service client, together with an
 * AdLoadCallback. On success, that callback creates expressView, stores the material and calls
 * renderExpress to bind it. The three setters return this, so they can be chained before loadAd,
 * which reads the fields as they stand at call time.
 */
package com.dravavio.ad.qiwuAd;

import android.content.Context;
import android.view.View;

import com.dravavio.ad.qiwuAd.widget.QiWuExpress;
import com.dravavio.qiwuentity.hudongxiaoshuo.mobile.AdMaterial;
import com.dravavio.qiwuservice.QiWuServiceClient;

/**
 * 广告加载器
 * 用于加载和展示广告
 *
 */
public class QiWuAdLoader {
    /**
     * This is static, so all loaders share one value. Each successful load overwrites it with the
     * latest material id, and every later loadAd sends it.
     */
    public static String sConfigName = "";
    /** 广告单元 ID */
    private String slotId;
    /** 广告展示位置 */
    private String adPosition;
    /** 广告类型 */
    private String adType;
    /** 广告配置数据 */
    private AdMaterial adConfig;
    /** 广告视图 */
    public QiWuExpress expressView;

    /**
     * 广告加载回调接口
     */
    public interface AdListener {
        /** 广告加载成功回调 */
        void onAdLoaded(QiWuAdLoader loader);

        /** 广告展示回调 */
        void onRendered(View view, int width, int height);

        /** 广告渲染失败回调 */
        void onRenderFail();

        /** 广告被点击回调 */
        void onADClicked();

        /** 广告关闭回调 */
        void onADClosed();

        /** 广告展示回调 */
        void onADExposure();
    }

    /**
     * 加载广告
     * @param context 上下文
     * @param callback 广告加载回调
     */
    public void loadAd(Context context, AdListener callback) {
        // The call is asynchronous and returns nothing. Results reach the listener only through
        // AdLoadCallback, and only on success, because its onError makes no call.
        QiWuServiceClient.getInstance().fetchAdConfigDetail(slotId, adType, adPosition, sConfigName, new AdLoadCallback(this, context, callback));
    }

    /**
     * 渲染广告
     * @param context 上下文
     * @param config 广告配置
     * @param expressView 广告视图
     * @param callback 渲染回调
     */
    public void renderExpress(Context context, AdMaterial config, QiWuExpress expressView, AdListener callback) {
        // 调用广告视图的渲染方法
        expressView.bindAd(context, config, callback);
    }

    
    /**
     * 释放广告资源
     */
    public void release() {
    }

    public AdMaterial getAdConfig() {
        return adConfig;
    }

    /**
     * This is package-private, so it is set from within this package, as ApplyConfigRunnable does
     * after a fetch.
     */
    void setAdConfig(AdMaterial adConfig) {
        this.adConfig = adConfig;
    }

    public QiWuAdLoader setSlotId(String slotId) {
        this.slotId = slotId;
        return this;
    }

    public String getSlotId() {
        return slotId;
    }
    
    
    public QiWuAdLoader setAdPosition(String adPosition) {
        this.adPosition = adPosition;
        return this;
    }

    public String getAdPosition() {
        return adPosition;
    }
    
    
    public QiWuAdLoader setAdType(String adType) {
        this.adType = adType;
        return this;
    }

    public String getAdType() {
        return adType;
    }

    /**
     * This is null until a load succeeds, and each success replaces it with a newly created view.
     */
    public QiWuExpress getExpressView() {
        return expressView;
    }
}
