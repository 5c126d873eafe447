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
        loadListener.adEntity.setIsClick(1);
        AdDataBaseAction.getInstance().update(loadListener.adEntity);
    }

    @Override
    public void onAdShow() {
        // Render and exposure are marked together when the ad appears.
        loadListener.adEntity.setIsRender(1);
        loadListener.adEntity.setIsExposure(1);
        AdDataBaseAction.getInstance().update(loadListener.adEntity);
    }

    /**
     * Each of onAdClosed, onPageDismiss and onSkippedAd reports dismissal on its own.
     */
    @Override
    public void onAdClosed() {
        loadListener.adManager.fullScreenVideoAd = null;
        loadListener.adCallback.onAdDismissed();
    }

    @Override
    public void onPageDismiss() {
        loadListener.adManager.ksInterstitialAd = null;
        loadListener.adCallback.onAdDismissed();
    }

    @Override
    public void onSkippedAd() {
        loadListener.adManager.ksInterstitialAd = null;
        loadListener.adCallback.onAdDismissed();
    }

    @Override
    public void onVideoPlayStart() {
        loadListener.adEntity.setMessage("视屏播放完成 onVideoPlayStart");
        AdDataBaseAction.getInstance().update(loadListener.adEntity);
    }

    @Override
    public void onVideoPlayEnd() {

    }

    @Override
    public void onVideoPlayError(int code, int extra) {
        // The playback error code and extra are persisted, and then the next interstitial config
        // is tried on the load listener's activity.
        loadListener.adEntity.setCode(String.valueOf(code));
        loadListener.adEntity.setError("SDK接口报错 错误码：" + code + " 错误信息：" + extra);
        AdDataBaseAction.getInstance().update(loadListener.adEntity);
        loadListener.adManager.selectNextInterstitial(loadListener.activity, loadListener.config.getAdId(), loadListener.adCallback);
    }
}
