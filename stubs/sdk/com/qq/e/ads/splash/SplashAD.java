/*
 * Stand-in for the Tencent GDT ad SDK: SplashAD. fetchAdOnly / fetchFullScreenAdOnly answer on the main
 * thread as GDTAdSdk.testMode says: onADLoaded(now + 30 min), or onNoAD(AdError(-2, "no ad") /
 * AdError(-1, "test error")). showAd / showFullScreenAd add a placeholder ("Ad" on a solid background,
 * and "Skip") to the container and post onADPresent and onADExposure; "Ad" calls onADClicked; "Skip",
 * or 5 s later (main-looper time), calls onADDismissed once. No price is known: getECPM() is -1, and
 * win/loss notices are dropped.
 */
package com.qq.e.ads.splash;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

import java.util.Map;

import com.renberia.stubsdk.PlaceholderAd;

public class SplashAD {
    private final SplashADZoomOutListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ended;

    /**
     * fetchDelay is ignored here; in the real SDK it limits how long a fetch may take.
     */
    public SplashAD(Activity activity, String posId, SplashADZoomOutListener listener, int fetchDelay) {
        this.listener = listener;
    }

    public void fetchAdOnly() {
        main.post(() -> {
            if (GDTAdSdk.testMode != GDTAdSdk.FILL) {
                boolean error = GDTAdSdk.testMode == GDTAdSdk.ERROR;
                listener.onNoAD(error ? new AdError(-1, "test error") : new AdError(-2, "no ad"));
                return;
            }
            listener.onADLoaded(System.currentTimeMillis() + 30 * 60 * 1000L);
        });
    }

    public void fetchFullScreenAdOnly() {
        fetchAdOnly();
    }

    /**
     * Never calls onADTick, unlike the real SDK, which reports the countdown through it.
     */
    public void showAd(ViewGroup container) {
        if (container == null) {
            return;
        }
        Context context = container.getContext();
        LinearLayout view = PlaceholderAd.view(context, true, "Skip",
                v -> {
                    if (!ended) {
                        listener.onADClicked();
                    }
                },
                v -> end());
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        main.post(() -> {
            listener.onADPresent();
            listener.onADExposure();
        });
        main.postDelayed(this::end, 5000);
    }

    public void showFullScreenAd(ViewGroup container) {
        showAd(container);
    }

    private void end() {
        if (!ended) {
            ended = true;
            listener.onADDismissed();
        }
    }

    public int getECPM() {
        return -1;
    }

    public String getApkInfoUrl() {
        return null;
    }

    public void sendWinNotification(Map<String, Object> info) {
    }

    public void sendLossNotification(Map<String, Object> info) {
    }
}
