/*
 * Stand-in for the Kuaishou ad SDK: KsInterstitialAd. showInterstitialAd lays a placeholder ("Ad" on a
 * solid background, and "Close") over the activity and posts onAdShow; "Ad" calls onAdClicked; "Close"
 * removes it and calls onPageDismiss. No video, so the video callbacks are never called.
 */
package com.kwad.sdk.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.renberia.stubsdk.PlaceholderAd;

public class KsInterstitialAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private AdInteractionListener listener;

    KsInterstitialAd() {
    }

    public void setAdInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public void showInterstitialAd(Activity activity, KsVideoPlayConfig config) {
        LinearLayout box = PlaceholderAd.view(activity, true, "Close",
                v -> {
                    if (listener != null) {
                        listener.onAdClicked();
                    }
                },
                v -> {
                    PlaceholderAd.remove(v);
                    if (listener != null) {
                        listener.onPageDismiss();
                    }
                });
        activity.addContentView(box, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        main.post(() -> {
            if (listener != null) {
                listener.onAdShow();
            }
        });
    }

    public interface AdInteractionListener {
        void onAdClicked();

        void onAdShow();

        void onAdClosed();

        void onPageDismiss();

        void onSkippedAd();

        void onVideoPlayStart();

        void onVideoPlayEnd();

        void onVideoPlayError(int code, int extra);
    }
}
