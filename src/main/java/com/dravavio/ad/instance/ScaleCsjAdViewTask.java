/*
 * Runnable posted by CsjAdInteractionListener after an openadsdk express view is added; it caps
 * the view's height and shrinks the view to fit. The cap is the parent container's height times
 * adManager.timeoutSeconds percent. A taller view gets a container fixed at the cap, a uniform
 * scale and equal vertical margins. Nothing is changed once adManager.adPosition no longer equals
 * the expected tag.
 */
package com.dravavio.ad.instance;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dravavio.tool.utils.LogUtils2;

/**
 * --------------------------------------------
 * 功能描述：对穿山甲广告视图进行缩放适配的任务类
 * --------------------------------------------
 */
public class ScaleCsjAdViewTask implements Runnable{

    /**
     * The manager, containers and expected tag are all reached through this listener's load
     * listener.
     */
    public final CsjAdInteractionListener interactionListener ;
    public final View view ;
    //广告原始高度
    public  final float originalHeight ;
    //广告原始宽度
    public final float originalWidth ;

    public ScaleCsjAdViewTask(CsjAdInteractionListener interactionListener, View view, float originalHeight, float originalWidth) {
        this.interactionListener = interactionListener;
        this.view = view;
        this.originalHeight = originalHeight;
        this.originalWidth = originalWidth;
    }

    @Override
    public void run() {

        if (interactionListener.listener.adManager.adPosition.equals(interactionListener.listener.expectedTag)){
            //获取规定的最高高度（父容器高度的百分比）
            float maxHeight = interactionListener.listener.parentContainer.getHeight() * (interactionListener.listener.adManager.timeoutSeconds * 0.01f);
            // For example, a 2000 px parent and a timeoutSeconds of 30 give a maxHeight of 600, so
            // a 900 px view is capped.
            if (view.getHeight() > maxHeight){
                ViewGroup.LayoutParams params = interactionListener.listener.container.getLayoutParams();
                params.height =  (int)maxHeight ;
                interactionListener.listener.container.setLayoutParams(params);

                LogUtils2.l("高度超出最高限制 进行缩放适配");
                // 原始高度与最高高度之比
                float hw = originalHeight / maxHeight;
                // For example, a 600x900 render with maxHeight 600 gives hw 1.5 and a width of
                // 400, so s is 0.4 in a 1000-wide container.
                LogUtils2.l("高比  " + hw +
                        "  需要的高度" + maxHeight);
                // 按高比计算相对容器宽度的缩放系数
                float s =  ((originalWidth / hw)
                        /  interactionListener.listener.container.getWidth());
                // This local shadows the field: the scale above used the render height passed from
                // onRenderSuccess, while the margin below uses the view's laid-out height.
                float originalHeight = view.getHeight();
                LogUtils2.l("获取原有高度 " + originalHeight +
                        "当前高度 " + maxHeight);
                // 缩放 推测以设置的高为依据
                LogUtils2.l("缩放 " + s);
                view.setScaleX(s);
                view.setScaleY(s);

                // 设置Margin使图片居中
                int top = Math.round((maxHeight - originalHeight) / 2);
                LogUtils2.l("需要向上偏移 " + top);
                // The margin is half the gap between the cap and the laid-out height, negative for
                // a taller view: (600 − 900) / 2 gives −150. The cast needs a RelativeLayout
                // parent.
                RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) view.getLayoutParams();
                rlp.setMargins(0, top, 0, top);
                view.setLayoutParams(rlp);

            }
            LogUtils2.l("穿山甲 广告当前高度 " + interactionListener.listener.container.getHeight() +
                    "   父容器高度" + interactionListener.listener.container.getHeight()+
                    "  最大高度是"+maxHeight);

        }

    }
}
