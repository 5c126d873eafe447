/*
 * Caps the height of a Kuaishou feed ad. It is posted to the container from
 * KsFeedInteractionListener.onAdShow so it runs after layout. All state comes through the
 * interaction listener's loadListener, and the ad view is taken as the container's first child,
 * which onFeedAdLoad added. If the bot is still current, it scales a view that is too tall down to
 * the limit and then calls the AdCallback with adData; if the bot changed, it does nothing.
 */
package com.dravavio.ad.instance;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dravavio.tool.utils.LogUtils2;

public class KsFeedFitRunnable implements Runnable {

    private final KsFeedInteractionListener interactionListener;

    public KsFeedFitRunnable(KsFeedInteractionListener interactionListener) {
        this.interactionListener = interactionListener;
    }

    @Override
    public void run() {
        KsFeedLoadListener loadListener = interactionListener.loadListener;
        if (loadListener.adManager.adPosition.equals(loadListener.botId)) {
            // The container must still hold the feed view here; getChildAt returns null when the
            // container is empty.
            View view = loadListener.container.getChildAt(0);
            // The limit is a percentage of the parent's height: a 1200 px parent with a value of
            // 50 allows 600 px.
            float max = loadListener.parentContainer.getHeight() * (loadListener.adManager.timeoutSeconds * 0.01f);
            if (view.getHeight() > max) {
                ViewGroup.LayoutParams params = loadListener.container.getLayoutParams();
                params.height = (int) max;
                loadListener.container.setLayoutParams(params);
                LogUtils2.log("高度超出最高限制 进行缩放适配");
                float gao = view.getHeight() / max;
                LogUtils2.log("高比  " + gao + "  需要的高度" + max);
                float suo = (view.getWidth() / gao) / loadListener.container.getWidth();
                float oldHeight = view.getHeight();
                LogUtils2.log("获取原有高度 " + oldHeight + "当前高度 " + max);
                LogUtils2.log("缩放 " + suo);
                view.setScaleX(suo);
                view.setScaleY(suo);
                int top = Math.round((max - oldHeight) / 2f);
                LogUtils2.log("需要向上偏移 " + top);
                RelativeLayout.LayoutParams adParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                adParams.setMargins(0, top, 0, top);
                view.setLayoutParams(adParams);
            }
            loadListener.adCallback.onAdFailed(loadListener.adData);
            LogUtils2.log("星云 广告当前高度 " + view.getHeight() + "   父容器高度" + loadListener.container.getHeight() + "  最大高度是" + max);
        }
    }
}
