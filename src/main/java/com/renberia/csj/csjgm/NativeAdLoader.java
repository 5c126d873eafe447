/*
 * Wraps GroMore native ad loading for one activity. Each loadAd forwards results to the caller's
 * callback and records the loaded ads in a list that destroy later releases. The destroyed flag is
 * set by destroy and never cleared, and it gates every later callback: ads that arrive after
 * destroy are released at once instead of reaching the caller.
 */
package com.renberia.csj.csjgm;

import android.app.Activity;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAd;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAdLoadCallback;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMUnifiedNativeAd;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads GroMore native express ads and keeps them until destroy, which releases them; a load that
 * answers after destroy is dropped.
 */
public class NativeAdLoader {
    private final Activity activity;
    private final GMNativeAdLoadCallback callback;
    private final List<GMNativeAd> ads = new ArrayList<>();
    private boolean destroyed;

    public NativeAdLoader(Activity activity, GMNativeAdLoadCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * @param adStyle 1 for express (template) ads, the only kind the app shows
     */
    public void loadAd(String unitId, int adStyle, int count) {
        // Each call builds a new GMUnifiedNativeAd, so several loads can be in flight at once and
        // their ads all collect in ads.
        new GMUnifiedNativeAd(activity, unitId).loadAd(count, new GMNativeAdLoadCallback() {
            @Override
            public void onAdLoadedFail(AdError adError) {
                if (!destroyed) {
                    callback.onAdLoadedFail(adError);
                }
            }

            @Override
            public void onAdLoaded(List<GMNativeAd> list) {
                if (destroyed) {
                    for (GMNativeAd ad : list) {
                        ad.destroy();
                    }
                    return;
                }
                // Ads are recorded before the caller sees them, so destroy releases them even
                // while the caller still holds references.
                ads.addAll(list);
                callback.onAdLoaded(list);
            }
        });
    }

    public void destroy() {
        destroyed = true;
        for (GMNativeAd ad : ads) {
            ad.destroy();
        }
        ads.clear();
    }
}
