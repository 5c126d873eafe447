/*
 * Receives load, render, exposure, click and close events for an express feed ad from the qq.e SDK
 * and keeps the current view in adManager.nativeExpressView. On load it records the ad's details
 * and compares its ECPM with the configured floor. Below the floor it sends a loss notice and
 * falls back through retryNextPriority; otherwise it adds the view to the container, renders it
 * and sends a win notice. On exposure it checks the position still matches expectedTag, then posts
 * a ScaleQqAdViewTask to fit the view. On close it destroys the view and restores the container
 * height, and every outcome is saved on the shared entity via AdDataBaseAction.
 */
package com.dravavio.ad.instance;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dravavio.addata.abstractClass.AbstractAdLoader;
import com.dravavio.addata.abstractClass.AdData2;
import com.dravavio.database_dravavio.Util.AdDataBaseAction;
import com.dravavio.database_dravavio.bean.ChatAdDaoEntity;
import com.dravavio.qiwuentity.QiWuError;
import com.dravavio.qiwuentity.hudongxiaoshuo.mobile.AdSettings;
import com.dravavio.tool.utils.LogUtils2;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.pi.AdData;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.List;

/**
 * --------------------------------------------
 * 功能描述：优量汇原生广告加载回调监听
 * --------------------------------------------
 */
public class QqNativeExpressListener implements NativeExpressAD.NativeExpressADListener{
    /**
     * Shared manager; load, exposure, close and the scale task all read and replace its
     * nativeExpressView and adPosition.
     */
    public final ChatAdManager adManager ;
    public final ChatAdDaoEntity entity ;
    public final ViewGroup container ;
    public final AdSettings.InfoStream.InfoStreamConfig config ;
    /**
     * The adPosition value at request time; it is compared on load and on exposure to drop results
     * for a position that has changed.
     */
    public final String expectedTag ;
    public final Context context ;
    public final AdData2 adData ;
    public final ViewGroup parentContainer ;
    public final AbstractAdLoader.AdCallback callback ;

    public QqNativeExpressListener(ChatAdManager adManager, ChatAdDaoEntity entity, ViewGroup container, AdSettings.InfoStream.InfoStreamConfig config, String expectedTag, Context context, AdData2 adData, ViewGroup parentContainer, AbstractAdLoader.AdCallback callback) {
        this.adManager = adManager;
        this.entity = entity;
        this.container = container;
        this.config = config;
        this.expectedTag = expectedTag;
        this.context = context;
        this.adData = adData;
        this.parentContainer = parentContainer;
        this.callback = callback;
    }

    /** ------------------  回调方法 ------------------  */

    @Override
    public void onNoAD(AdError adError) {
        entity.setCode(String.valueOf(adError.getErrorCode()));
        entity.setError(adError.getErrorMsg());
        AdDataBaseAction.getInstance().update(entity);
        // No fill or an error moves on to the next priority source with the same container and
        // callback.
        adManager.retryNextPriority(context, adData, container, parentContainer, config.getAdId(), callback);
    }

    @Override
    public void onADLoaded(List<NativeExpressADView> adList) {
        // The loaded flag is set before the container check, but with a null container the method
        // returns without saving the entity.
        entity.setIsLoad(1);
        if (container == null){
            return;
        }
        // 释放前一个NativeExpressADView的资源
        if (adManager.nativeExpressView != null) {
            // The previous view is destroyed even when this load is empty or below the floor; in
            // the empty case the field still points at the destroyed view.
            adManager.nativeExpressView.destroy();
        }

        if (adList.size() > 0) {
            adManager.nativeExpressView = adList.get(0);
            AdData adData1 = adManager.nativeExpressView.getBoundData() ;

            LogUtils2.l("本次广告加载条目： "+adList.size());

            // getECPM() may be -1, which the floor check below treats as having no price and lets
            // through.
            entity.setEcpm(String.valueOf(adManager.nativeExpressView.getECPM()));
            entity.setAd_title(adData1.getTitle());
            entity.setAd_desc(adData1.getDesc());
            // 2 表示视频广告
            if (adData1.getAdPatternType() == 2){
                entity.setAd_content_type("Video");
            }else {
                entity.setAd_content_type("Image");
            }
            entity.setAd_video_duration(String.valueOf(adData1.getVideoDuration()));


            // For example, with a configured ecpm of 100, an ad ECPM of 80 is rejected, while 120
            // or -1 goes on to display.
            if (adManager.nativeExpressView.getECPM() != -1 && adManager.nativeExpressView.getECPM() < config.getEcpm()){
                HashMap<String,Object> lossMap = new HashMap<>() ;
                lossMap.put("winPrice",config.getEcpm()) ;
                lossMap.put("lossReason", 1) ;// 表示ECPM过低
                lossMap.put("adnId", 3) ;

                // The loss notice reports the configured floor as the winning price.
                adManager.nativeExpressView.sendLossNotification(lossMap);
                entity.setMessage("ECPM 竞价失败 广告ecpm："+adManager.nativeExpressView.getECPM() +
                        "  配置ecpm："+config.getEcpm());
                AdDataBaseAction.getInstance().update(entity);
                LogUtils2.F(ChatAdManager.getTag(), "优量汇 ---- ECPM 竞价失败 广告ecpm");
                // The rejected view stays in nativeExpressView but is never added to the
                // container.
                adManager.retryNextPriority(context, adData, container, parentContainer, config.getAdId(), callback);
                return;
            }

            // 判断当前tag一致才能展示
            if (adManager.adPosition.equals(expectedTag)){

                // Old content is cleared and the height reset to WRAP_CONTENT, so a height fixed
                // for an earlier ad does not limit this one.
                if (container.getChildCount() > 0) {
                    container.removeAllViews();
                }

                // 重置容器高度
                ViewGroup.LayoutParams params = container.getLayoutParams();
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT ;
                container.setLayoutParams(params);

                // The view is added with MATCH_PARENT width before render(). ScaleQqAdViewTask
                // later casts its layout params to RelativeLayout.LayoutParams, which holds only
                // when the container is a RelativeLayout.
                container.addView(adManager.nativeExpressView,
                        new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                        ));
                adManager.nativeExpressView.render();

                // 发送竞胜通知
                HashMap<String, Object> winMap = new HashMap<>();
                // The win notice carries the ad's own ECPM as the cost price and the configured
                // floor as the highest losing price.
                winMap.put( "expectCostPrice", adManager.nativeExpressView.getECPM());
                winMap.put( "highestLossPrice",config.getEcpm());
                adManager.nativeExpressView.sendWinNotification(winMap);
                //添加重复判断
                AdStrategyManager.getInstance().checkRepetition(entity, adData1.getTitle(),"qqadnet",config.getPriority(),config.getAdId(),true);
            }else {
                entity.setCode("50011");
                entity.setError("优量汇进行广告加载完成但是bot已经切换 不进行展示");
            }
            // A single update saves the ad details together with either the display result or the
            // 50011 stale record.
            AdDataBaseAction.getInstance().update(entity);
        } else {
            HashMap<String,Object> lossMap = new HashMap<>() ;
            lossMap.put("winPrice",config.getEcpm()) ;
            lossMap.put("lossReason", 2) ;
            lossMap.put("adnId", 3) ;

            // An empty list is saved as code 50004 before the next priority is tried.
            entity.setCode("50004");
            entity.setError("优量汇进行广告加载回调 onADLoaded 没有加载广告信息");
            AdDataBaseAction.getInstance().update(entity);
            // 尝试加载下一个优先级
            adManager.retryNextPriority(context, adData, container, parentContainer, config.getAdId(), callback);
        }
    }

    @Override
    public void onRenderFail(NativeExpressADView adView) {
        entity.setIsRender(0);
        AdDataBaseAction.getInstance().update(entity);
        // A render failure is reported through onAdLoaded with error 50006 rather than by
        // retrying.
        callback.onAdLoaded(adData, new QiWuError("SDK广告渲染失败", "50006", "", ""));
    }

    @Override
    public void onRenderSuccess(NativeExpressADView adView) {
    }

    @Override
    public void onADLeftApplication(NativeExpressADView adView) {
    }

    @Override
    public void onADClicked(NativeExpressADView adView) {
        // The click flag is saved straight away on each click.
        entity.setIsClick(1);
        AdDataBaseAction.getInstance().update(entity);
    }

    @Override
    public void onADExposure(NativeExpressADView adView) {
        // 判断当前tag一致才能展示
        if (!adManager.adPosition.equals(expectedTag)){
            // The position changed between load and exposure, so the result is logged as 50011 and
            // the callback is told the ad was dismissed.
            entity.setCode("50011");
            entity.setError("优量汇进行广告渲染完成但是bot已经切换 不进行展示");
            AdDataBaseAction.getInstance().update(entity);
            callback.onAdDismissed();
        }else {
            entity.setIsRender(1);
            container.setVisibility(View.VISIBLE);
            if (container == null){
                entity.setCode("50007");
                entity.setError(entity.getAdType() + "  错误码：50007 错误信息： 没有设置广告容器");
                entity.setMessage("渲染成功 ，但是广告容器已经被关闭");
                AdDataBaseAction.getInstance().update(entity);
                callback.onAdDismissed();
                return;
            }

            // The exposed view becomes the manager's current view, which is the view the scale
            // task reads.
            entity.setIsExposure(1);
            adManager.nativeExpressView = adView ;
            AdDataBaseAction.getInstance().update(entity);

            // Posting to the view's queue runs the scaling in a later message on its thread
            // instead of inside the SDK callback.
            adManager.nativeExpressView.post(new ScaleQqAdViewTask(this));
        }
    }

    @Override
    public void onADClosed(NativeExpressADView adView) {
        // The view is destroyed, the container height is reset, and the field is nulled so the
        // scale task and later loads see no view.
        if (adManager.nativeExpressView != null) {
            adManager.nativeExpressView.destroy();
        }
        // 重置容器高度
        ViewGroup.LayoutParams params = container.getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT ;
        container.setLayoutParams(params);
        adManager.nativeExpressView = null;
        callback.onAdDismissed();
    }
}
