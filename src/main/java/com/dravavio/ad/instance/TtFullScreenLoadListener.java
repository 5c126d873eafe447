/*
 * Loads a full-screen video interstitial from the ByteDance openadsdk and shows it as soon as it
 * is cached. A successful load keeps the ad in adManager.fullScreenVideoAd. Once the SDK reports
 * the video cached, the ad gets a TtFullScreenInteractionListener, is shown on the stored
 * activity, and the shared reference is cleared. Errors and null loads are recorded on the entity
 * and passed on to ChatAdManager.selectNextInterstitial.
 */
package com.dravavio.ad.instance;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.dravavio.addata.abstractClass.AbstractAdLoader;
import com.dravavio.database_dravavio.Util.AdDataBaseAction;
import com.dravavio.database_dravavio.bean.ChatAdDaoEntity;
import com.dravavio.qiwuentity.hudongxiaoshuo.mobile.AdSettings;

/**
 * Describe: 全屏视频广告加载回调
 */
public class TtFullScreenLoadListener implements TTAdNative.FullScreenVideoAdListener {

    final ChatAdManager adManager;
    final ChatAdDaoEntity adEntity;
    final Activity activity;
    final AdSettings.Interstitial.InterstitialConfig config;
    final AbstractAdLoader.AdCallback adCallback;

    public TtFullScreenLoadListener(ChatAdManager adManager, ChatAdDaoEntity adEntity, Activity activity, AdSettings.Interstitial.InterstitialConfig config, AbstractAdLoader.AdCallback adCallback) {
        this.adManager = adManager;
        this.adEntity = adEntity;
        this.activity = activity;
        this.config = config;
        this.adCallback = adCallback;
    }

    @Override
    public void onError(int i, String s) {
        adEntity.setCode(String.valueOf(i));
        adEntity.setError("SDK接口报错 错误码：" + i + " 错误信息：" + s);
        AdDataBaseAction.getInstance().update(adEntity);
        adManager.selectNextInterstitial(activity,config.getAdId(),adCallback);
    }

    @Override
    public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
        adEntity.setIsLoad(1);
        // On success the entity is not stored here; the load flag is written by the next update
        // from the interaction listener.
        if (ttFullScreenVideoAd != null) {
            adManager.fullScreenVideoAd = ttFullScreenVideoAd;
        }else {
            adEntity.setCode("50004");
            adEntity.setError(adEntity.getAdType() + " 穿山甲 SDK没有获取到广告信息");
            // Falling back needs a live activity; if it is finishing, only a message is recorded
            // and no further interstitial is requested.
            if (activity != null && !activity.isFinishing()) {
                adManager.selectNextInterstitial(activity,config.getAdId(),adCallback);
            } else {
                adEntity.setMessage("界面已经关闭了");
            }
            AdDataBaseAction.getInstance().update(adEntity);
        }
    }

    @Override
    public void onFullScreenVideoCached() {

    }

    @Override
    public void onFullScreenVideoCached(TTFullScreenVideoAd ttFullScreenVideoAd) {
        // Needs onFullScreenVideoAdLoad to have stored the ad in adManager.fullScreenVideoAd
        // first; the reference is cleared right after showing, and the close callback clears it
        // again.
        adManager.fullScreenVideoAd.setFullScreenVideoAdInteractionListener(new TtFullScreenInteractionListener(this));
        adManager.fullScreenVideoAd.showFullScreenVideoAd(activity, TTAdConstant.RitScenes.GAME_GIFT_BONUS, null);
        adManager.fullScreenVideoAd = null;
    }
}
