/*
 * Keeps one NativeExpressADView per ad code and shows a chosen one at full size in a container.
 * The views are destroyed when they are replaced or when the owner is destroyed.
 */
package com.dravavio.ad;

import android.content.Context;
import android.view.ViewGroup;

import androidx.lifecycle.LifecycleOwner;

import com.qq.e.ads.nativ.NativeExpressADView;

import java.util.HashMap;
import java.util.Map;

public class AutoRenderAdHelper extends BaseAdHelper {


    /**
     * Views in this map are destroyed by updateAds and by onDestroy.
     */
    private Map<String, NativeExpressADView> adViews = new HashMap<>();


    public AutoRenderAdHelper(LifecycleOwner lifecycleOwner) {
        super(lifecycleOwner);
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {
        for (NativeExpressADView view: this.adViews.values()) {
            view.destroy();
        }
    }



    /**
     * An unknown ad code leaves the container unchanged. Otherwise the container's current
     * children are removed so only this view shows, and then it is rendered.
     */
    public void showAd(Context context, ViewGroup container, String adCode) {

        if (this.adViews.containsKey(adCode)) {
            if (container.getChildCount() > 0) {
                container.removeAllViews();
            }
            container.addView(this.adViews.get(adCode), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            this.adViews.get(adCode).render();
        }

    }

    /**
     * Old views are destroyed before the new map is copied in, so a view from the previous batch
     * must not be passed in again.
     */
    public void updateAds(Map<String, NativeExpressADView> newData) {
        for (NativeExpressADView view: this.adViews.values()) {
            view.destroy();
        }
        this.adViews.clear();
        this.adViews.putAll(newData);

    }



}
