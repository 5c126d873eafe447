/*
 * Stand-in for the Tencent GDT ad SDK: UnifiedInterstitialADListener.
 */
package com.qq.e.ads.interstitial2;

import com.qq.e.comm.util.AdError;

/**
 * Stub interstitial never calls onVideoCached, onRenderFail, onADLeftApplication.
 */
public interface UnifiedInterstitialADListener {
    void onADExposure();

    void onADClicked();

    void onADReceive();

    void onNoAD(AdError error);

    void onADOpened();

    void onADClosed();

    void onADLeftApplication();

    void onVideoCached();

    void onRenderSuccess();

    void onRenderFail();
}
