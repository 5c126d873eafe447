/*
 * Handles the load result of an interstitial request to the kwad SDK and shows the ad on the given
 * activity as soon as it arrives. Errors and empty results move on to
 * chatAdManager.selectNextInterstitial with the same activity and callback. Each outcome is set on
 * the shared entity and saved through AdDataBaseAction. Events while the ad is shown go to a
 * KsInterstitialInteractionListener built from this object.
 */
package com.dravavio.ad.instance;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.dravavio.addata.abstractClass.AbstractAdLoader;
import com.dravavio.database_dravavio.Util.AdDataBaseAction;
import com.dravavio.database_dravavio.bean.ChatAdDaoEntity;
import com.dravavio.qiwuentity.hudongxiaoshuo.mobile.AdSettings;
import com.kwad.sdk.api.KsInterstitialAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsVideoPlayConfig;

import java.util.List;

/**
 * --------------------------------------------
 * 功能描述：快手插屏广告加载回调监听
 * --------------------------------------------
 */
public class KsInterstitialLoadListener implements KsLoadManager.InterstitialAdListener{
    /**
     * Holds ksInterstitialAd, which is set here and read back to decide whether there is an ad to
     * show.
     */
    public final ChatAdManager chatAdManager ;
    public final ChatAdDaoEntity entity ;
    public final Activity activity ;
    public final AdSettings.Interstitial.InterstitialConfig config ;
    public final AbstractAdLoader.AdCallback callback ;

    public KsInterstitialLoadListener(ChatAdManager chatAdManager, ChatAdDaoEntity entity, Activity activity, AdSettings.Interstitial.InterstitialConfig config, AbstractAdLoader.AdCallback callback) {
        this.chatAdManager = chatAdManager;
        this.entity = entity;
        this.activity = activity;
        this.config = config;
        this.callback = callback;
    }

    @Override
    public void onError(int i, String message) {
        entity.setCode(String.valueOf(i));
        entity.setError("SDK接口报错 错误码："+i+" 错误信息："+message);
        AdDataBaseAction.getInstance().update(entity);
        // The error is saved first, and then the next interstitial candidate is requested.
        chatAdManager.selectNextInterstitial(activity, config.getAdId(), callback);
    }

    @Override
    public void onRequestResult(int i) {

    }

    @Override
    public void onInterstitialAdLoad(@Nullable List<KsInterstitialAd> list) {
        // isLoad is written to storage only by the update in the empty branch below; the show
        // branch calls no update here.
        entity.setIsLoad(1);
        int count = list != null ? list.size() : 0;
        if (count > 0) {
            KsInterstitialAd ksInterstitialAd = list.get(0);
            chatAdManager.ksInterstitialAd = ksInterstitialAd;
        }
        // This checks the manager field rather than the list, so with a null or empty list an ad
        // still held in ksInterstitialAd is shown.
        if (chatAdManager.ksInterstitialAd != null) {
            // Default play config with no options set; this local shadows the config field only
            // inside this block, so the else branch still reads the interstitial config.
            KsVideoPlayConfig config = new KsVideoPlayConfig.Builder()
                    .build();

            chatAdManager.ksInterstitialAd.setAdInteractionListener(new KsInterstitialInteractionListener(KsInterstitialLoadListener.this));
            chatAdManager.ksInterstitialAd.showInterstitialAd(activity, config);
        }else {
            entity.setCode("50004");
            entity.setError(entity.getAdType()+ " 穿山甲 SDK没有获取到广告信息");

            // The next interstitial is requested only while the activity exists and is not
            // finishing; otherwise only a message is recorded.
            if (activity != null && !activity.isFinishing()){
                //继续请求下一个广告位
                chatAdManager.selectNextInterstitial(activity, config.getAdId(), callback);
            }else {
                entity.setMessage("界面已经关闭了");
            }

            // One update saves the error, the message and the isLoad flag set above.
            AdDataBaseAction.getInstance().update(entity);
        }
    }
}
