/*
 * Runnable posted from QqNativeExpressListener.onADExposure that fits adManager.nativeExpressView
 * within a percentage of the parent container's height. The cap is the parentContainer height
 * times timeoutSeconds times 0.01. A taller view is scaled uniformly from its own width and given
 * equal top and bottom margins, and the callback is then invoked.
 */
package com.dravavio.ad.instance;

import android.widget.RelativeLayout;

import com.dravavio.tool.utils.LogUtils2;

/**
 * --------------------------------------------
 * 功能描述：对广告进行缩放适配的任务类
 * --------------------------------------------
 */
public class ScaleQqAdViewTask implements Runnable{

    public final QqNativeExpressListener listener ;

    public ScaleQqAdViewTask(QqNativeExpressListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // A null view or a null parent container skips both the scaling and the callback.
        if (listener.adManager.nativeExpressView != null && listener.parentContainer != null){

            //获取规定的最高高度（父容器高度的百分比）
            float maxHeight = listener.parentContainer.getHeight() * (listener.adManager.timeoutSeconds * 0.01f);
            if (listener.adManager.nativeExpressView.getHeight() > maxHeight){
                LogUtils2.l("优量汇 高度超出最高限制 进行缩放适配");
                // 获取原有高度
                float originalHeight = listener.adManager.nativeExpressView.getHeight();
                // 原有高度与最高高度之比
                float hw = originalHeight / maxHeight ;

                // For example, a 1080x900 view with maxHeight 600 gives hw 1.5 and a width of 720,
                // so s is about 0.667 in a 1080-wide container.
                LogUtils2.l("高比  " + hw +
                        "  需要的高度" + maxHeight);
                // 按高比计算相对容器宽度的缩放系数
                float s =  ((listener.adManager.nativeExpressView.getWidth() / hw) /  listener.container.getWidth());
                LogUtils2.l("获取原有高度 " + originalHeight +
                        "当前高度 " + maxHeight);
                listener.adManager.nativeExpressView.setScaleX(s);
                listener.adManager.nativeExpressView.setScaleY(s);

                // 获取缩放后的图片居中（竖直）上下margin相同  即偏移两处高度差的一半
                int top =  Math.round((maxHeight - originalHeight) / 2);
                LogUtils2.l("需要向上偏移 " + top);
                // Only the view's scale and margins change here, not the container height. The
                // margins use the unscaled height: (600 − 900) / 2 gives −150. The cast needs a
                // RelativeLayout parent.
                RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) listener.adManager.nativeExpressView.getLayoutParams();
                rlp.setMargins(0,top,0,top);
                listener.adManager.nativeExpressView.setLayoutParams(rlp);
            }
            LogUtils2.l("优量汇 广告当前高度 " + listener.adManager.nativeExpressView.getHeight() +
                    "   父容器高度" + listener.container.getHeight());
            //适配过后 再次显示广告
            listener.callback.onAdFailed(listener.adData);
        }
    }
}
