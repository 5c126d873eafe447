/*
 * Stand-in for the Kuaishou ad SDK: KsLoadManager, the loader, with its three load listeners. Each load
 * answers on the main thread as KsAdSDK.testMode says (see KsAdSDK).
 */
package com.kwad.sdk.api;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class KsLoadManager {
    private final Handler main = new Handler(Looper.getMainLooper());

    KsLoadManager() {
    }

    public void loadConfigFeedAd(KsScene scene, FeedAdListener listener) {
        main.post(() -> {
            if (KsAdSDK.testMode == KsAdSDK.ERROR) {
                listener.onError(-1, "test error");
                return;
            }
            List<KsFeedAd> ads = new ArrayList<>();
            // In FILL mode exactly max(1, adNum) ads come back, e.g. 3 for adNum 3, with none of
            // the shortfall a live ad server can give.
            for (int i = 0; KsAdSDK.testMode == KsAdSDK.FILL && i < Math.max(1, scene.adNum); i++) {
                ads.add(new KsFeedAd());
            }
            listener.onFeedAdLoad(ads);
        });
    }

    public void loadInterstitialAd(KsScene scene, InterstitialAdListener listener) {
        main.post(() -> {
            if (KsAdSDK.testMode == KsAdSDK.ERROR) {
                listener.onError(-1, "test error");
                return;
            }
            List<KsInterstitialAd> ads = new ArrayList<>();
            if (KsAdSDK.testMode == KsAdSDK.FILL) {
                ads.add(new KsInterstitialAd());
            }
            listener.onRequestResult(ads.size());
            listener.onInterstitialAdLoad(ads);
        });
    }

    public void loadSplashScreenAd(KsScene scene, SplashScreenAdListener listener) {
        main.post(() -> {
            if (KsAdSDK.testMode != KsAdSDK.FILL) {
                boolean error = KsAdSDK.testMode == KsAdSDK.ERROR;
                listener.onError(error ? -1 : -2, error ? "test error" : "no ad");
                return;
            }
            listener.onRequestResult(1);
            listener.onSplashScreenAdLoad(new KsSplashScreenAd());
        });
    }

    public interface FeedAdListener {
        void onError(int code, String msg);

        void onFeedAdLoad(List<KsFeedAd> ads);
    }

    public interface InterstitialAdListener {
        void onError(int code, String msg);

        void onRequestResult(int adNumber);

        void onInterstitialAdLoad(List<KsInterstitialAd> ads);
    }

    public interface SplashScreenAdListener {
        void onError(int code, String msg);

        void onSplashScreenAdLoad(KsSplashScreenAd ad);

        void onRequestResult(int adNumber);
    }
}
