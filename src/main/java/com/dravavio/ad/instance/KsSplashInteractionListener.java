/*
 * Turns Kuaishou splash display events into updates of the per-request record and into calls on
 * SplashAdManager, reading all state through the KsSplashListener it wraps. A click marks the
 * record and calls setEnabled(false); an end or a skip calls setEnabled(true) and then the
 * callback's onStart; a display error saves the SDK code and message and moves on to the next ad.
 */
package com.dravavio.ad.instance;

import com.dravavio.database_dravavio.Util.AdDataBaseAction;
import com.kwad.sdk.api.KsSplashScreenAd;

public class KsSplashInteractionListener implements KsSplashScreenAd.SplashScreenAdInteractionListener {
    public final KsSplashListener listener;

    public KsSplashInteractionListener(KsSplashListener listener) {
        this.listener = listener;
    }

    // 开屏广告被点击
    @Override
    public void onAdClicked() {
        listener.entity.setIsClick(1);
            AdDataBaseAction.getInstance().update( listener.entity);
        listener.adManager.setEnabled(false);
    }

    // 广告成功展示
    @Override
    public void onAdShowStart() {
        listener.entity.setIsRender(1);
        listener.entity.setIsExposure(1);
            AdDataBaseAction.getInstance().update( listener.entity);
    }

    @Override
    public void onDownloadTipsDialogShow() {
    }

    @Override
    public void onDownloadTipsDialogCancel() {
    }

    @Override
    public void onDownloadTipsDialogDismiss() {
    }

    // 广告播放完毕
    @Override
    public void onAdShowEnd() {
        listener.adManager.setEnabled(true);
        listener.callback.onStart();
    }

    // 广告播放失败
    @Override
    public void onAdShowError(int errorCode, String extra) {
        listener.entity.setCode(String.valueOf(errorCode));
        listener.entity.setError(extra);
            AdDataBaseAction.getInstance().update( listener.entity);
        // Passing this item's ad id makes tryNextAd pick the next distinct ad id after it in the
        // sorted list.
        listener.adManager.tryNextAd(listener.activity, listener.splashItem.getAdId(), listener.callback);
    }

    // 跳过广告时回调
    @Override
    public void onSkippedAd() {
        listener.adManager.setEnabled(true);
        listener.callback.onStart();
    }
}
