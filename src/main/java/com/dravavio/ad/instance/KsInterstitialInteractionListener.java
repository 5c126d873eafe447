/*
 * Turns Kuaishou interstitial ad events into updates of the KsInterstitialLoadListener's entity
 * and calls on its callback. Show marks the entity rendered and exposed, and click marks it
 * clicked. Closing, page dismissal and skipping each clear chatAdManager.ksInterstitialAd and
 * report dismissal to the callback. A playback error records the code and extra, then asks
 * ChatAdManager.selectNextInterstitial for the next interstitial source.
 */
package com.dravavio.ad.instance;

import com.dravavio.database_dravavio.Util.AdDataBaseAction;
import com.kwad.sdk.api.KsInterstitialAd;

public class KsInterstitialInteractionListener implements KsInterstitialAd.AdInteractionListener {

    final KsInterstitialLoadListener loadListener;

    public KsInterstitialInteractionListener(KsInterstitialLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    @Override
    public void onAdClicked() {
        loadListener.entity.setIsClick(1);
        AdDataBaseAction.getInstance().update(loadListener.entity);
    }

    @Override
    public void onAdShow() {
        loadListener.entity.setIsRender(1);
        loadListener.entity.setIsExposure(1);
        AdDataBaseAction.getInstance().update(loadListener.entity);
    }

    @Override
    public void onAdClosed() {
        // The three ending events behave the same: they release the held ad before reporting
        // dismissal.
        loadListener.chatAdManager.ksInterstitialAd = null;
        loadListener.callback.onAdDismissed();
    }

    @Override
    public void onPageDismiss() {
        loadListener.chatAdManager.ksInterstitialAd = null;
        loadListener.callback.onAdDismissed();
    }

    @Override
    public void onSkippedAd() {
        loadListener.chatAdManager.ksInterstitialAd = null;
        loadListener.callback.onAdDismissed();
    }

    @Override
    public void onVideoPlayStart() {
        loadListener.entity.setMessage("视屏播放完成 onVideoPlayStart");
        AdDataBaseAction.getInstance().update(loadListener.entity);
    }

    @Override
    public void onVideoPlayEnd() {

    }

    @Override
    public void onVideoPlayError(int code, int extra) {
        loadListener.entity.setCode(String.valueOf(code));
        // The extra value goes into the error text where a message string would be.
        loadListener.entity.setError("SDK接口报错 错误码：" + code + " 错误信息：" + extra);
        AdDataBaseAction.getInstance().update(loadListener.entity);
        loadListener.chatAdManager.selectNextInterstitial(loadListener.activity, loadListener.config.getAdId(), loadListener.callback);
    }
}
