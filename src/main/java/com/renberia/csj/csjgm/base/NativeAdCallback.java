package com.renberia.csj.csjgm.base;

/**
 * What happens to a shown GroMore info ad: closed through its dislike button, shown, clicked.
 */
public interface NativeAdCallback {
    /**
     * The caller owns the ad's view and removes it here, as the test screen does.
     */
    void onCancel();

    void onAdShow();

    void onAdClick();
}
