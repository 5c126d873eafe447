/*
 * Stand-in for the Pangle (CSJ) ad SDK: TTSplashAd. getSplashView() builds a placeholder ("Ad" on a
 * solid background, and "Skip") with the loader's Context. Once the caller has added it to a parent,
 * onAdShow is posted, and onAdTimeOver follows 5 s later (main-looper time) unless "Skip" was tapped
 * first (onAdSkip). Tapping "Ad" calls onAdClicked.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.renberia.stubsdk.PlaceholderAd;

public class TTSplashAd {
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private AdInteractionListener listener;
    private LinearLayout view;
    private boolean ended;

    TTSplashAd(Context context) {
        this.context = context;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public View getSplashView() {
        if (view != null) {
            return view;
        }
        view = PlaceholderAd.view(context, true, "Skip",
                v -> {
                    if (listener != null && !ended) {
                        listener.onAdClicked(view, 1);
                    }
                },
                v -> end(true));
        main.post(() -> {
            if (view.getParent() == null) {
                return;
            }
            if (listener != null) {
                listener.onAdShow(view, 1);
            }
            main.postDelayed(() -> end(false), 5000);
        });
        return view;
    }

    private void end(boolean skipped) {
        if (ended) {
            return;
        }
        ended = true;
        if (listener == null) {
            return;
        }
        if (skipped) {
            listener.onAdSkip();
        } else {
            listener.onAdTimeOver();
        }
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }
}
