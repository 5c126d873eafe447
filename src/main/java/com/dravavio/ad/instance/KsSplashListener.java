/*
 * Receives the Kuaishou load result for one splash request and carries that request's record,
 * activity, config item, callback and manager in public fields, which KsSplashInteractionListener
 * reads after a load succeeds. A load error saves the SDK code and message and falls back to the
 * manager's next candidate ad. A successful load gets the ad view, registering the interaction
 * listener in the same call, and shows it as the only child of the manager's ad container.
 */
package com.dravavio.ad.instance;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;

import com.dravavio.addata.abstractClass.AbstractAdContainer;
import com.dravavio.database_dravavio.Util.AdDataBaseAction;
import com.dravavio.database_dravavio.bean.ChatAdDaoEntity;
import com.dravavio.qiwuentity.QiWuError;
import com.dravavio.qiwuentity.hudongxiaoshuo.mobile.SplashAdConfig;
import com.dravavio.tool.utils.LogUtils2;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsSplashScreenAd;

public class KsSplashListener implements KsLoadManager.SplashScreenAdListener {
    public final ChatAdDaoEntity entity;
    public final Activity activity;
    public final SplashAdConfig.SplashAdItem splashItem;
    public final AbstractAdContainer.AdRequestCallback callback;
    public final SplashAdManager adManager;

    public KsSplashListener(SplashAdManager adManager, ChatAdDaoEntity entity, Activity activity, SplashAdConfig.SplashAdItem splashItem, AbstractAdContainer.AdRequestCallback callback) {
        this.adManager = adManager;
        this.entity = entity;
        this.activity = activity;
        this.splashItem = splashItem;
        this.callback = callback;
    }

    // 请求失败
    @Override
    public void onError(int errorCode, String extra) {
        entity.setCode(String.valueOf(errorCode));
        entity.setError(extra);
            AdDataBaseAction.getInstance().update( entity);
        LogUtils2.log("广告错误 " + extra);
        adManager.tryNextAd(activity, splashItem.getAdId(), callback);
    }

    // 请求成功，把广告视图放进容器
    @Override
    public void onSplashScreenAdLoad(@NonNull KsSplashScreenAd ksSplashScreenAd) {
        View view = ksSplashScreenAd.getView(activity, new KsSplashInteractionListener(this));
        // All three conditions are needed; a null view, an unbound container or a finishing
        // activity instead records 50009 and reports it through onError, with no fallback to
        // another ad.
        if (view != null && SplashAdManager.getAdContainer(adManager) != null && !activity.isFinishing()) {
            // Existing children are cleared so that only this ad's view stays in the container.
            if (SplashAdManager.getAdContainer(adManager).getChildCount() > 0) {
                SplashAdManager.getAdContainer(adManager).removeAllViews();
            }
            SplashAdManager.getAdContainer(adManager).addView(view);
        } else {
            entity.setCode(String.valueOf(50009));
            entity.setError("广告请求完成 承载广告的界面已经销毁，不在进行加载");
                AdDataBaseAction.getInstance().update(entity);
            callback.onError(null, new QiWuError("启动页消失", "50009", "", ""));
        }
    }

    @Override
    public void onRequestResult(int adNumber) {
    }
}
