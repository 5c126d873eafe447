/*
 * Stand-in for the Tencent GDT ad SDK: UnifiedInterstitialAD. loadAD / loadFullScreenAD answer on the
 * main thread as GDTAdSdk.testMode says: onADReceive then onRenderSuccess, or onNoAD(AdError(-2,
 * "no ad") / AdError(-1, "test error")). showAsPopupWindow / showFullScreenAD lay a placeholder ("Ad" on
 * a solid background, and "Close") over the activity and post onADOpened and onADExposure; "Ad" calls
 * onADClicked, "Close" removes it and calls onADClosed. close() and destroy() remove it silently.
 * No price is known: getECPM() is -1, and win/loss notices are dropped. Image ad: pattern type 1,
 * no video, no apk info.
 */
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

import java.util.Map;

import com.renberia.stubsdk.PlaceholderAd;

public class UnifiedInterstitialAD {
    private final UnifiedInterstitialADListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private LinearLayout box;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        main.post(() -> {
            if (GDTAdSdk.testMode != GDTAdSdk.FILL) {
                boolean error = GDTAdSdk.testMode == GDTAdSdk.ERROR;
                listener.onNoAD(error ? new AdError(-1, "test error") : new AdError(-2, "no ad"));
                return;
            }
            listener.onADReceive();
            listener.onRenderSuccess();
        });
    }

    public void loadFullScreenAD() {
        loadAD();
    }

    /**
     * Shows even when no ad was loaded, unlike the real SDK, which has nothing to show before a
     * load.
     */
    public void showAsPopupWindow(Activity activity) {
        close();
        box = PlaceholderAd.view(activity, true, "Close",
                v -> listener.onADClicked(),
                v -> {
                    close();
                    listener.onADClosed();
                });
        activity.addContentView(box, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        main.post(() -> {
            listener.onADOpened();
            listener.onADExposure();
        });
    }

    public void showFullScreenAD(Activity activity) {
        showAsPopupWindow(activity);
    }

    public void close() {
        if (box != null && box.getParent() != null) {
            ((ViewGroup) box.getParent()).removeView(box);
        }
    }

    public void destroy() {
        close();
    }

    public int getECPM() {
        return -1;
    }

    public int getAdPatternType() {
        return 1;
    }

    public int getVideoDuration() {
        return 0;
    }

    public String getApkInfoUrl() {
        return null;
    }

    public void sendWinNotification(Map<String, Object> info) {
    }

    public void sendLossNotification(Map<String, Object> info) {
    }

    public void setMediaListener(UnifiedInterstitialMediaListener mediaListener) {
    }

    public void setVideoOption(VideoOption videoOption) {
    }

    public void setMinVideoDuration(int seconds) {
    }

    public void setMaxVideoDuration(int seconds) {
    }
}
