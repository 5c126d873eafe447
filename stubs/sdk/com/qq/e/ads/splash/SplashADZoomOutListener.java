/*
 * Stand-in for the Tencent GDT ad SDK: SplashADZoomOutListener (zoom-out is never offered, so
 * onZoomOut and onZoomOutPlayFinish are never called).
 */
package com.qq.e.ads.splash;

import com.qq.e.comm.util.AdError;

public interface SplashADZoomOutListener {
    void onADClicked();

    void onADDismissed();

    void onADExposure();

    void onNoAD(AdError adError);

    void onADPresent();

    void onADTick(long millisUntilFinished);

    void onADLoaded(long expireTimestamp);

    void onZoomOut();

    void onZoomOutPlayFinish();

    boolean isSupportZoomOut();
}
