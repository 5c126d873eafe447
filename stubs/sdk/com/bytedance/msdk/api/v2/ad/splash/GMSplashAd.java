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
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.GMAdEcpmInfo;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;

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
        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setBackgroundColor(Color.LTGRAY);
        TextView ad = new TextView(context);
        ad.setText("Ad");
        ad.setOnClickListener(v -> {
            if (listener != null && !ended) {
                listener.onAdClicked();
            }
        });
        TextView skip = new TextView(context);
        skip.setText("Skip");
        skip.setOnClickListener(v -> end(true));
        view.addView(ad, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        view.addView(skip);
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
