/*
 * Handles render, show, click and dismiss events for one express feed ad from the openadsdk
 * library, reading all of its state from the CsjNativeExpressListener that created it. Render,
 * show and click outcomes are set on that listener's shared entity and saved through
 * AdDataBaseAction. On a successful render it sizes the container to the ad's aspect ratio, adds
 * the view and posts a ScaleCsjAdViewTask. On dismiss it clears the container and releases
 * adManager.ttNativeAd.
 */
package com.dravavio.ad.instance;

import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.dravavio.database_dravavio.Util.AdDataBaseAction;
import com.dravavio.tool.utils.LogUtils2;

/**
 * --------------------------------------------
 * 功能描述：穿山甲信息流广告交互监听
 * --------------------------------------------
 */
public class CsjAdInteractionListener implements TTNativeExpressAd.AdInteractionListener{
    /**
     * Supplies the container, manager, entity, callback and expected tag, so changes made here to
     * adManager fields are seen by the load listener and the scale task too.
     */
    public final CsjNativeExpressListener listener ;

    public CsjAdInteractionListener(CsjNativeExpressListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAdDismiss() {
        // With no container this returns early, which also skips destroying ttNativeAd and calling
        // onAdDismissed.
        if (listener.container == null){
            return;
        }
        if (listener.container.getChildCount() > 0) {
            listener.container.removeAllViews();
        }
        // 重置容器高度
        ViewGroup.LayoutParams params = listener.container.getLayoutParams();
        // WRAP_CONTENT undoes the fixed height set in onRenderSuccess or by ScaleCsjAdViewTask, so
        // the emptied slot can shrink.
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT ;
        listener.container.setLayoutParams(params);
        // The ad is destroyed before the field is nulled; the null tells other code, such as the
        // check in onRenderSuccess, that no ad is held.
        listener.adManager.ttNativeAd.destroy();
        listener.adManager.ttNativeAd = null;
        listener.callback.onAdDismissed();
    }

    @Override
    public void onAdClicked(View view, int type) {
        listener.entity.setIsClick(1);
        AdDataBaseAction.getInstance().update(listener.entity);
    }

    @Override
    public void onAdShow(View view, int type) {
        listener.entity.setIsExposure(1);
        AdDataBaseAction.getInstance().update(listener.entity);
    }

    @Override
    public void onRenderFail(View view, String msg, int code) {
        LogUtils2.l("渲染失败  "+msg);
        listener.entity.setIsRender(0);
        AdDataBaseAction.getInstance().update(listener.entity);
    }


    @Override
    public void onRenderSuccess(View view, float width, float height) {
        // 进行渲染时，判断当前tag一致才能展示
        if (!listener.adManager.adPosition.equals(listener.expectedTag)){
            // A tag that differs from the one captured at request time means the position has
            // changed, so the result is logged as 50011 and the view is never added.
            listener.entity.setCode("50011");
            listener.entity.setError("穿山甲进行广告渲染完成但是bot已经切换 不进行展示");
            AdDataBaseAction.getInstance().update(listener.entity);
            // Destroy only when the manager still holds the ad that produced this view; an ad that
            // has since replaced ttNativeAd has a different view and is left alone.
            if (listener.adManager.ttNativeAd != null
                    && listener.adManager.ttNativeAd.getExpressAdView() == view) {
                listener.adManager.ttNativeAd.destroy();
                listener.adManager.ttNativeAd = null ;
            }
        }else {
            listener.entity.setIsRender(1);
            AdDataBaseAction.getInstance().update(listener.entity);
            LogUtils2.l("渲染成功");

            if (listener.container == null){
                return;
            }

            if (listener.container.getChildCount() > 0) {
                listener.container.removeAllViews();
            }

            //自适应广告高度
            float csjWbyhw =  width / height;
            // This height keeps the ad's aspect ratio at the container's width. For example, a
            // 600x300 render gives a ratio of 2, which is 540 in a 1080-wide container.
            float target = listener.container.getWidth() / csjWbyhw ;
            // A float is compared with an int height, so any fractional difference rewrites the
            // params, and the cast truncates (540.7 becomes 540).
            if (target != listener.container.getHeight()){
                ViewGroup.LayoutParams params = listener.container.getLayoutParams();
                params.height = (int)target ;
                listener.container.setLayoutParams(params);
                LogUtils2.l("预测广告高度 " + target + "   " + listener.container.getHeight());
            }

            // The view is added before the scale task is posted, because that task reads its
            // height and casts its layout params to RelativeLayout.LayoutParams, so the container
            // must be a RelativeLayout.
            listener.container.addView(view);
            //对广告视图进行自适应
            listener.container.post(new ScaleCsjAdViewTask(this ,view ,height ,width));
        }
    }
}
