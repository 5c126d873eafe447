/*
 * Keeps one NativeUnifiedADData per ad code and binds it to views the caller supplies, optionally
 * with a media view. The stored data objects are resumed with the owner and destroyed when
 * replaced or when the owner is destroyed.
 */
package com.dravavio.ad;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.lifecycle.LifecycleOwner;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ManualRenderAdHelper extends BaseAdHelper {


    /**
     * Replaced as a whole by updateAds.
     */
    private Map<String, NativeUnifiedADData> adDataMap = new HashMap<>();


    public ManualRenderAdHelper(LifecycleOwner lifecycleOwner) {
        super(lifecycleOwner);
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onResume() {
        // Every stored ad is resumed whenever the owner resumes.
        for (NativeUnifiedADData data: this.adDataMap.values()) {
            data.resume();
        }

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {
        for (NativeUnifiedADData data: this.adDataMap.values()) {
            data.destroy();
        }
    }



    /**
     * parentView must be a NativeAdContainer, or the cast throws ClassCastException. Nothing
     * happens for an unknown ad code, and image binding is skipped when imageViews is empty.
     */
    public void bindAd(Context context, String adCode, ViewGroup parentView, List<View> clickableViews, List<ImageView> imageViews) {

        if (this.adDataMap.containsKey(adCode)) {
            this.adDataMap.get(adCode).bindAdToView(context, (NativeAdContainer) parentView, null, clickableViews);
            if (imageViews.size() > 0) {
                this.adDataMap.get(adCode).bindImageViews(imageViews, 0);
            }
        }

    }

    /**
     * Unknown ad codes are ignored.
     */
    public void bindMediaView2(String adCode, MediaView mediaView, VideoOption option, NativeADMediaListener listener) {
        if (this.adDataMap.containsKey(adCode)) {
            this.adDataMap.get(adCode).bindMediaView(mediaView, option, listener);
        }

    }

    /**
     * Destroys the previous ad data before taking the new entries, so objects from the old map
     * should not be passed in again.
     */
    public void updateAds(Map<String, NativeUnifiedADData> newData) {
        for (NativeUnifiedADData data: this.adDataMap.values()) {
            data.destroy();
        }
        this.adDataMap.clear();
        this.adDataMap.putAll(newData);

    }






}
