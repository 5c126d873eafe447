/*
 * Receives the house ad loader's callbacks and mirrors each stage (load, render, click, exposure)
 * into the stored ChatAdDaoEntity, writing it back through AdDataBaseAction after each change. On
 * load it records the ad's metadata and puts its express view in the container. On render it keeps
 * the view on the shared ChatAdManager and posts a HouseAdFitRunnable to size it. Load and render
 * first check that adManager.adPosition still equals botId; if not, they record code 50011 and
 * stop, so a late result is never shown in a switched conversation.
 */
package com.dravavio.ad.instance;

import android.view.View;
import android.view.ViewGroup;

import com.dravavio.addata.abstractClass.AbstractAdLoader;
import com.dravavio.addata.abstractClass.AdData2;
import com.dravavio.ad.qiwuAd.QiWuAdLoader;
import com.dravavio.database_dravavio.Util.AdDataBaseAction;
import com.dravavio.database_dravavio.bean.ChatAdDaoEntity;
import com.dravavio.qiwuentity.hudongxiaoshuo.mobile.AdSettings;
import com.dravavio.tool.utils.LogUtils2;

/**
 * Describe: 自有广告的回调方法
 */
public class HouseAdCallback implements QiWuAdLoader.AdListener {

    /**
     * Shared manager. Every callback compares its adPosition with botId, so results for a bot
     * that is no longer current are dropped.
     */
    final ChatAdManager adManager;
    final String botId;
    /**
     * Record of this one ad request; every callback changes this same object and persists it, so
     * flags set earlier stay in later updates.
     */
    private final ChatAdDaoEntity adEntity;
    private final AdSettings.InfoStream.InfoStreamConfig config;
    final AdData2 adData;
    final ViewGroup container;
    final ViewGroup parentContainer;
    final AbstractAdLoader.AdCallback adCallback;

    public HouseAdCallback(ChatAdManager adManager, String botId, ChatAdDaoEntity adEntity, AdSettings.InfoStream.InfoStreamConfig config, AdData2 adData, ViewGroup container, ViewGroup parentContainer, AbstractAdLoader.AdCallback adCallback) {
        this.adManager = adManager;
        this.botId = botId;
        this.adEntity = adEntity;
        this.config = config;
        this.adData = adData;
        this.container = container;
        this.parentContainer = parentContainer;
        this.adCallback = adCallback;
    }


    @Override
    public void onRenderFail() {

    }

    @Override
    public void onAdLoaded(QiWuAdLoader adLoader) {
        if (!adManager.adPosition.equals(botId)) {
            adEntity.setCode("50011");
            adEntity.setError("星云进行广告下载完成但是bot已经切换 不进行展示");
            AdDataBaseAction.getInstance().update(adEntity);
            return;
        }
        String id = adLoader.getAdConfig().getTitle();
        // The ad title is passed as the identifier for the repetition check, together with this
        // slot's priority and ad id.
        AdStrategyManager.getInstance().checkRepetition(adEntity, id, "qiwuadplatform", config.getPriority(), config.getAdId(), true);
        adEntity.setIsLoad(1);
        adEntity.setEcpm(String.valueOf(adLoader.getAdConfig().getEcpm()));
        adEntity.setAd_title(adLoader.getAdConfig().getTitle());
        adEntity.setAd_desc(adLoader.getAdConfig().getDescription());
        // Any media type other than "img" is recorded as Video.
        if (adLoader.getAdConfig().getMediaType().equals("img")) {
            adEntity.setAd_content_type("Image");
        } else {
            adEntity.setAd_content_type("Video");
        }
        AdDataBaseAction.getInstance().update(adEntity);
        adData.setExtra(adLoader.getAdConfig().getJumpUrl());
        // Old children are cleared so the container holds only this ad's view, and the height goes
        // back to WRAP_CONTENT so a cap set by an earlier fit does not clip the new view.
        if (container.getChildCount() > 0) {
            container.removeAllViews();
        }
        ViewGroup.LayoutParams params = container.getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        container.setLayoutParams(params);
        container.addView(adLoader.getExpressView());
    }

    @Override
    public void onRendered(View view, int width, int height) {
        LogUtils2.log("获取宽高 " + width + "   " + height);
        if (!adManager.adPosition.equals(botId)) {
            adEntity.setCode("50011");
            adEntity.setError("星云进行广告下载完成但是bot已经切换 不进行展示");
            AdDataBaseAction.getInstance().update(adEntity);
            return;
        }
        adEntity.setIsRender(1);
        AdDataBaseAction.getInstance().update(adEntity);
        if (!adManager.adPosition.equals(botId)) {
            adEntity.setCode("50011");
            adEntity.setError("星云进行广告渲染完成但是bot已经切换 不进行展示");
            AdDataBaseAction.getInstance().update(adEntity);
            return;
        }
        // HouseAdFitRunnable reads the view through adManager.adView, so it must be stored before
        // posting; view.post defers the fit until the view has been laid out and has real sizes.
        adManager.adView = view;
        view.post(new HouseAdFitRunnable(this));
    }

    @Override
    public void onADClicked() {
        adEntity.setIsClick(1);
        AdDataBaseAction.getInstance().update(adEntity);
    }

    @Override
    public void onADClosed() {
        adCallback.onAdDismissed();
    }

    @Override
    public void onADExposure() {
        adEntity.setIsExposure(1);
        AdDataBaseAction.getInstance().update(adEntity);
    }

}
