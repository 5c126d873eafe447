/*
 * Stand-in for the Kuaishou ad SDK: KsSplashScreenAd. getView(Context, listener) returns a placeholder
 * ("Ad" on a solid background, and "Skip"). Once the caller has added it to a parent, onAdShowStart is
 * posted; "Ad" calls onAdClicked; "Skip" calls onSkippedAd, or else onAdShowEnd is called 5 s later
 * (main-looper time).
 */
package com.kwad.sdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.renberia.stubsdk.PlaceholderAd;

public class KsSplashScreenAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private SplashScreenAdInteractionListener listener;
    private boolean ended;

    KsSplashScreenAd() {
    }

    public View getView(Context context, SplashScreenAdInteractionListener listener) {
        this.listener = listener;
        LinearLayout view = PlaceholderAd.view(context, true, "Skip",
                v -> {
                    if (!ended) {
                        listener.onAdClicked();
                    }
                },
                v -> end(true));
        main.post(() -> {
            if (view.getParent() != null) {
                listener.onAdShowStart();
                main.postDelayed(() -> end(false), 5000);
            }
        });
        return view;
    }

    private void end(boolean skipped) {
        if (ended) {
            return;
        }
        ended = true;
        if (skipped) {
            listener.onSkippedAd();
        } else {
            listener.onAdShowEnd();
        }
    }

    public interface SplashScreenAdInteractionListener {
        void onAdClicked();

        void onAdShowStart();

        void onDownloadTipsDialogShow();

        void onDownloadTipsDialogCancel();

        void onDownloadTipsDialogDismiss();

        void onAdShowEnd();

        void onAdShowError(int errorCode, String extra);

        void onSkippedAd();
    }
}
