/*
 * Stand-in for the GroMore (com.bytedance.msdk) ad SDK: GMRewardAd, a rewarded video. No code in the
 * tree creates one yet: it is what the missing RewardAdLoader loads and returns from getRewardAd().
 * loadAd answers on the main thread as GMMediationAdSdk.testMode says: onRewardVideoAdLoad then
 * onRewardVideoCached, or onRewardVideoLoadFail(AdError(-2, "no ad") / AdError(-1, "test error")).
 * showRewardAd lays a full-screen placeholder ("Ad" on a solid background, and "Close") over the
 * activity and posts onRewardedAdShow. "Ad" calls onRewardClick; "Close" removes it and calls
 * onVideoComplete, onRewardVerify and onRewardedAdClosed.
 */
package com.bytedance.msdk.api.v2.ad.reward;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;

import com.renberia.stubsdk.PlaceholderAd;

public class GMRewardAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private GMRewardedAdListener listener;
    private boolean ready;

    public GMRewardAd(Activity activity, String adUnitId) {
    }

    public void loadAd(GMRewardedAdLoadCallback callback) {
        main.post(() -> {
            if (GMMediationAdSdk.testMode != GMMediationAdSdk.FILL) {
                boolean error = GMMediationAdSdk.testMode == GMMediationAdSdk.ERROR;
                callback.onRewardVideoLoadFail(error ? new AdError(-1, "test error") : new AdError(-2, "no ad"));
                return;
            }
            ready = true;
            callback.onRewardVideoAdLoad();
            callback.onRewardVideoCached();
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void setRewardAdListener(GMRewardedAdListener listener) {
        this.listener = listener;
    }

    public void setRewardPlayAgainListener(GMRewardedAdListener listener) {
    }

    public void showRewardAd(Activity activity) {
        ready = false;
        LinearLayout box = PlaceholderAd.view(activity, true, "Close",
                v -> {
                    if (listener != null) {
                        listener.onRewardClick();
                    }
                },
                v -> {
                    PlaceholderAd.remove(v);
                    if (listener != null) {
                        listener.onVideoComplete();
                        listener.onRewardVerify(() -> "reward");
                        listener.onRewardedAdClosed();
                    }
                });
        activity.addContentView(box, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        main.post(() -> {
            if (listener != null) {
                listener.onRewardedAdShow();
            }
        });
    }
}
