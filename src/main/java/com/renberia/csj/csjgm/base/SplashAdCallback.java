package com.renberia.csj.csjgm.base;

/**
 * What happens to a shown GroMore splash ad.
 */
public interface SplashAdCallback {
    void onAdClicked();

    /**
     * Dismiss and skip both end the splash, and the test screen clears its ad box on either.
     */
    void onAdDismiss();

    void onAdShow();

    void onAdShowFail(int code, String msg);

    void onAdSkip();
}
