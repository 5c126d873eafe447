/*
 * Stand-in for the GroMore (com.bytedance.msdk) ad SDK: GMSplashAd. Its constructor, setAdSplashListener
 * and loadAd have no caller in the tree yet: they are for the missing SplashAdLoader. loadAd answers on
 * the main thread as GMMediationAdSdk.testMode says: onSplashAdLoadSuccess, or onSplashAdLoadFail
 * (AdError(-2, "no ad") / AdError(-1, "test error")). showAd adds a placeholder ("Ad" on a solid
 * background, and "Skip") to the container and posts onAdShow; "Ad" calls onAdClicked, "Skip" calls
 * onAdSkip, and 5 s later (main-looper time) onAdDismiss is called unless it was skipped.
 */
package com.bytedance.msdk.api.v2.ad.splash;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.GMAdEcpmInfo;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;

import com.renberia.stubsdk.PlaceholderAd;

public class GMSplashAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private GMSplashAdListener listener;
    private boolean ended;

    public GMSplashAd(Activity activity, String adUnitId) {
    }

    public void setAdSplashListener(GMSplashAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(GMSplashAdLoadCallback callback) {
        main.post(() -> {
            if (GMMediationAdSdk.testMode == GMMediationAdSdk.FILL) {
                callback.onSplashAdLoadSuccess();
            } else {
                boolean error = GMMediationAdSdk.testMode == GMMediationAdSdk.ERROR;
                callback.onSplashAdLoadFail(error ? new AdError(-1, "test error") : new AdError(-2, "no ad"));
            }
        });
    }

    public GMAdEcpmInfo getShowEcpm() {
        return new GMAdEcpmInfo("placeholder");
    }

    public void showAd(ViewGroup container) {
        if (container == null) {
            return;
        }
        Context context = container.getContext();
        LinearLayout view = PlaceholderAd.view(context, true, "Skip",
                v -> {
                    if (listener != null && !ended) {
                        listener.onAdClicked();
                    }
                },
                v -> end(true));
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        main.post(() -> {
            if (listener != null) {
                listener.onAdShow();
            }
        });
        main.postDelayed(() -> end(false), 5000);
    }

    private void end(boolean skipped) {
        if (ended) {
            return;
        }
        ended = true;
        if (listener != null && skipped) {
            listener.onAdSkip();
        } else if (listener != null) {
            listener.onAdDismiss();
        }
    }
}
