/*
 * Stand-in for the Tencent GDT ad SDK: NativeUnifiedADData, one self-rendered ad. The app draws it:
 * title "Ad", empty description, no icon, pattern type 1 (one image); bindImageViews fills the image
 * views with a solid colour. No video, so bindMediaView leaves the MediaView empty.
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.widget.NativeAdContainer;

import java.util.List;

public class NativeUnifiedADData {
    private boolean destroyed;

    NativeUnifiedADData() {
    }

    public String getTitle() {
        return "Ad";
    }

    public String getDesc() {
        return "";
    }

    public String getIconUrl() {
        return null;
    }

    public int getAdPatternType() {
        return 1;
    }

    /**
     * Empty here, so taps go unreported; the real SDK tracks taps on clickableViews.
     */
    public void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams logoParams, List<View> clickableViews) {
    }

    public void bindImageViews(List<ImageView> imageViews, int defaultImageRes) {
        for (ImageView imageView : imageViews) {
            if (imageView != null && !destroyed) {
                imageView.setImageDrawable(new ColorDrawable(Color.LTGRAY));
            }
        }
    }

    public void bindMediaView(MediaView mediaView, VideoOption videoOption, NativeADMediaListener listener) {
    }

    public void resume() {
    }

    public void destroy() {
        destroyed = true;
    }
}
