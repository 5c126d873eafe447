/*
 * Handles display and user events for a loaded Kuaishou feed ad, and uses its KsFeedLoadListener
 * for the shared container, entity and config. When the ad is shown, it runs the repetition check
 * with the title found at load and posts the height fit. When the user picks dislike, it removes
 * the ad and lets the container shrink back. The other events only log.
 */
package com.dravavio.ad.instance;

import android.view.ViewGroup;

import com.dravavio.tool.utils.LogUtils2;
import com.kwad.sdk.api.KsFeedAd;

public class KsFeedInteractionListener implements KsFeedAd.AdInteractionListener {

    final KsFeedLoadListener loadListener;
    /**
     * Advertiser name or brief read by reflection at load time; it may be an empty string.
     */
    private final String adTitle;

    public KsFeedInteractionListener(KsFeedLoadListener loadListener, String adTitle) {
        this.loadListener = loadListener;
        this.adTitle = adTitle;
    }

    @Override
    public void onAdClicked() {
        LogUtils2.log("[KS_TEST]: 快手广告 点击成功");
    }

    @Override
    public void onAdShow() {
        LogUtils2.log("[KS_TEST]: 快手广告 展示成功");
        AdStrategyManager.getInstance().checkRepetition(loadListener.adEntity, adTitle, "ksplatform", loadListener.config.getPriority(), loadListener.config.getAdId(), true);
        loadListener.container.post(new KsFeedFitRunnable(this));
    }

    @Override
    public void onDislikeClicked() {
        LogUtils2.log("[KS_TEST]: 快手广告 选择不喜欢");
        if (loadListener.container.getChildCount() > 0) {
            loadListener.container.removeAllViews();
            ViewGroup.LayoutParams params = loadListener.container.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            loadListener.container.setLayoutParams(params);
        }
    }

    @Override
    public void onDownloadTipsDialogDismiss() {
        LogUtils2.log("[KS_TEST]: 快手广告 onDownloadTipsDialogDismiss");
    }

    @Override
    public void onDownloadTipsDialogShow() {
        LogUtils2.log("[KS_TEST]: 快手广告 onDownloadTipsDialogShow");
    }
}
