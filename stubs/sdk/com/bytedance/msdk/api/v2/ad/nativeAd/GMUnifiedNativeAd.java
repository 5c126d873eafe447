/*
 * Stand-in for the GroMore (com.bytedance.msdk) ad SDK: GMUnifiedNativeAd, the feed-ad loader. No code
 * in the tree calls it yet: it is the load entry for the missing NativeAdLoader. loadAd answers on the
 * main thread as GMMediationAdSdk.testMode says: count GMNativeAd (at least 1), an empty list, or
 * onAdLoadedFail(AdError(-1, "test error")).
 */
package com.bytedance.msdk.api.v2.ad.nativeAd;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;

import java.util.ArrayList;
import java.util.List;

public class GMUnifiedNativeAd {
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());

    public GMUnifiedNativeAd(Context context, String adUnitId) {
        this.context = context;
    }

    public void loadAd(int count, GMNativeAdLoadCallback callback) {
        main.post(() -> {
            if (GMMediationAdSdk.testMode == GMMediationAdSdk.ERROR) {
                callback.onAdLoadedFail(new AdError(-1, "test error"));
                return;
            }
            List<GMNativeAd> ads = new ArrayList<>();
            for (int i = 0; GMMediationAdSdk.testMode == GMMediationAdSdk.FILL && i < Math.max(1, count); i++) {
                ads.add(new GMNativeAd(context));
            }
            callback.onAdLoaded(ads);
        });
    }
}
