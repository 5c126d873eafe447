/*
 * Records the events of a full-screen video ad from the ByteDance openadsdk on its
 * TtFullScreenLoadListener's entity. Show sets the render and exposure flags, and a bar click sets
 * the click flag. Completion and skipping store a message, and each change is written through
 * AdDataBaseAction. Closing clears adManager.fullScreenVideoAd and reports dismissal to the load
 * listener's AdCallback.
 */
package com.dravavio.ad.instance;

import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.dravavio.database_dravavio.Util.AdDataBaseAction;

/**
 * Describe: 全屏视频互动监听
 */
public class TtFullScreenInteractionListener implements TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {

    final TtFullScreenLoadListener loadListener;

    public TtFullScreenInteractionListener(TtFullScreenLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    @Override
    public void onAdShow() {
        loadListener.adEntity.setIsRender(1);
        loadListener.adEntity.setIsExposure(1);
        AdDataBaseAction.getInstance().update(loadListener.adEntity);
    }

    @Override
    public void onAdVideoBarClick() {
        loadListener.adEntity.setIsClick(1);
        AdDataBaseAction.getInstance().update(loadListener.adEntity);
    }

    @Override
    public void onAdClose() {
        loadListener.adManager.fullScreenVideoAd = null;
        loadListener.adCallback.onAdDismissed();
    }

    @Override
    public void onVideoComplete() {
        loadListener.adEntity.setMessage("视屏播放完成 onVideoComplete");
        AdDataBaseAction.getInstance().update(loadListener.adEntity);

    }

    /**
     * Skipping only records a message; dismissal is reported by onAdClose alone.
     */
    @Override
    public void onSkippedVideo() {
        loadListener.adEntity.setMessage("视频跳过播放 onSkippedVideo");
        AdDataBaseAction.getInstance().update(loadListener.adEntity);
    }
}
