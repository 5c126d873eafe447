/*
 * Shrinks a rendered house ad that is taller than the allowed share of its parent; it is posted
 * from HouseAdCallback.onRendered. It reads everything through the callback's package-visible
 * fields and the view stored in adManager.adView, and it does nothing if the bot changed after
 * posting. After any fitting it calls the callback's AdCallback with adData.
 */
package com.dravavio.ad.instance;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dravavio.tool.utils.LogUtils2;

/**
 * Describe: 自适应处理器  用于对超高的广告进行容器适配
 */
public class HouseAdFitRunnable implements Runnable {

    private final HouseAdCallback callback;

    public HouseAdFitRunnable(HouseAdCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (callback.adManager.adPosition.equals(callback.botId)) {
            // timeoutSeconds holds the screen limit, a percentage of the parent height. For example, a parent of 1000
            // px and a ratio of 40 give a max of 400.
            float max = callback.parentContainer.getHeight() * (callback.adManager.timeoutSeconds * 0.01f);
            // Example: an 800 px tall view against a 400 px max gives gao 2, and a 600 px wide
            // view in a 600 px container then gets scale (600 / 2) / 600 = 0.5 on both axes, so
            // its aspect ratio is kept.
            if (callback.adManager.adView.getHeight() > max) {
                ViewGroup.LayoutParams params = callback.container.getLayoutParams();
                params.height = (int) max;
                callback.container.setLayoutParams(params);
                LogUtils2.log("高度超出最高限制 进行缩放适配");
                float gao = callback.adManager.adView.getHeight() / max;
                LogUtils2.log("高比  " + gao + "  需要的高度" + max);
                float suo = (callback.adManager.adView.getWidth() / gao) / callback.container.getWidth();
                float oldHeight = callback.adManager.adView.getHeight();
                LogUtils2.log("获取原有高度 " + oldHeight + "当前高度 " + max);
                LogUtils2.log("缩放 " + suo);
                callback.adManager.adView.setScaleX(suo);
                callback.adManager.adView.setScaleY(suo);
                // Scaling works around the view's centre, so its layout box stays oldHeight tall;
                // margins of (max - oldHeight) / 2, here (400 - 800) / 2 = -200, pull that box
                // back inside the capped container. The cast needs the ad view's layout params to
                // be RelativeLayout ones.
                int top = Math.round((max - oldHeight) / 2f);
                LogUtils2.log("需要向上偏移 " + top);
                RelativeLayout.LayoutParams adParams = (RelativeLayout.LayoutParams) callback.adManager.adView.getLayoutParams();
                adParams.setMargins(0, top, 0, top);
                callback.adManager.adView.setLayoutParams(adParams);

            }
            callback.adCallback.onAdFailed(callback.adData);
            LogUtils2.log("星云 广告当前高度 " + callback.adManager.adView.getHeight() + "   父容器高度" + callback.container.getHeight() + "  最大高度是" + max);
        }
    }
}
