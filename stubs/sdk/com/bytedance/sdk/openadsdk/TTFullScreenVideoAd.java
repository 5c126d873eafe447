/*
 * Stand-in for the Pangle (CSJ) ad SDK: TTFullScreenVideoAd. showFullScreenVideoAd lays a full-screen
 * placeholder ("Ad" on a solid background, and "Close") over the activity and posts onAdShow.
 * Tapping "Ad" calls onAdVideoBarClick; tapping "Close" removes it and calls onAdClose.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.renberia.stubsdk.PlaceholderAd;

public class TTFullScreenVideoAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private FullScreenVideoAdInteractionListener listener;

    TTFullScreenVideoAd() {
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showFullScreenVideoAd(Activity activity, TTAdConstant.RitScenes scene, String sceneName) {
        LinearLayout box = PlaceholderAd.view(activity, true, "Close",
                v -> {
                    if (listener != null) {
                        listener.onAdVideoBarClick();
                    }
                },
                v -> {
                    PlaceholderAd.remove(v);
                    if (listener != null) {
                        listener.onAdClose();
                    }
                });
        activity.addContentView(box, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        main.post(() -> {
            if (listener != null) {
                listener.onAdShow();
            }
        });
    }

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }
}
