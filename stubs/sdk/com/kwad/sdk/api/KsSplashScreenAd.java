/*
 * Stand-in for the Kuaishou ad SDK: KsSplashScreenAd. getView(Context, listener) returns a placeholder
 * ("Ad" on a solid background, and "Skip"). Once the caller has added it to a parent, onAdShowStart is
 * posted; "Ad" calls onAdClicked; "Skip" calls onSkippedAd, or else onAdShowEnd is called 5 s later
 * (main-looper time).
 */
package com.kwad.sdk.api;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class KsSplashScreenAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private SplashScreenAdInteractionListener listener;
    private boolean ended;

    KsSplashScreenAd() {
    }

    public View getView(Context context, SplashScreenAdInteractionListener listener) {
        this.listener = listener;
        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setBackgroundColor(Color.LTGRAY);
        TextView ad = new TextView(context);
        ad.setText("Ad");
        ad.setOnClickListener(v -> {
            if (!ended) {
                listener.onAdClicked();
            }
        });
        TextView skip = new TextView(context);
        skip.setText("Skip");
        skip.setOnClickListener(v -> end(true));
        view.addView(ad, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        view.addView(skip);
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
