package com.renberia.csj.csjgm;

import android.app.Activity;

import com.bytedance.msdk.api.v2.ad.splash.GMSplashAd;
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAdListener;
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAdLoadCallback;

/**
 * Loads one GroMore splash ad; the loaded ad is kept for getSplashAd until the next load.
 */
public class SplashAdLoader {
    private final Activity activity;
    /** Whether the splash fills the whole screen; the ad object has one size either way. */
    private final boolean fullScreen;
    private final GMSplashAdLoadCallback loadCallback;
    private final GMSplashAdListener adListener;
    private GMSplashAd splashAd;

    public SplashAdLoader(Activity activity, boolean fullScreen, GMSplashAdLoadCallback loadCallback, GMSplashAdListener adListener) {
        this.activity = activity;
        this.fullScreen = fullScreen;
        this.loadCallback = loadCallback;
        this.adListener = adListener;
    }

    public void loadAd(String unitId) {
        // Each load replaces the held ad with a new GMSplashAd, and the same listener and callback
        // serve every load.
        splashAd = new GMSplashAd(activity, unitId);
        // Set before loadAd starts, so the listener is already on the ad when the load callback
        // hands it on.
        splashAd.setAdSplashListener(adListener);
        splashAd.loadAd(loadCallback);
    }

    public GMSplashAd getSplashAd() {
        return splashAd;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }
}
