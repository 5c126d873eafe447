/*
 * Applies a fetched ad material to its loader when run. AdLoadCallback runs it on the UI thread.
 * It reports the load, then binds the material into a new express view.
 */
package com.dravavio.ad.qiwuAd;

import com.dravavio.ad.qiwuAd.widget.QiWuExpress;
import com.dravavio.qiwuentity.hudongxiaoshuo.mobile.AdMaterial;

class ApplyConfigRunnable implements Runnable{
    private final AdLoadCallback callback;
    private final AdMaterial config;

    public ApplyConfigRunnable(AdLoadCallback callback, AdMaterial config) {
        this.callback = callback;
        this.config = config;
    }

    @Override
    public void run() {
        // This id is shared by all loaders, and the next loadAd call sends it as its config name.
        QiWuAdLoader.sConfigName = config.getMaterialId();
        callback.adLoader.expressView = new QiWuExpress(callback.context);

        // The material is stored before onAdLoaded, so the listener can already read it through
        // getAdConfig.
        callback.adLoader.setAdConfig(config);
        // 通知广告加载成功
        callback.listener.onAdLoaded(callback.adLoader);
        
        // 渲染广告
        callback.adLoader.renderExpress(callback.context, config, callback.adLoader.expressView, callback.listener);
    }
}
