/*
 * Stand-in for the Kuaishou ad SDK: KsFeedAd, a feed ad. getFeedView(Context) returns a placeholder row
 * ("Ad" and "Close" on a solid background) and posts onAdShow once the row has a parent. Tapping "Ad"
 * calls onAdClicked; tapping "Close" calls onDislikeClicked. Image ad (material type 2), eCPM 0.
 * The mAdInfo field is there because callers look it up by reflection.
 */
package com.kwad.sdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.kwad.sdk.core.response.model.AdInfo;

import com.renberia.stubsdk.PlaceholderAd;

public class KsFeedAd {
    private final AdInfo mAdInfo = new AdInfo();
    private final Handler main = new Handler(Looper.getMainLooper());
    private AdInteractionListener listener;

    KsFeedAd() {
    }

    public int getECPM() {
        return 0;
    }

    public int getMaterialType() {
        return 2;
    }

    public void setAdInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public View getFeedView(Context context) {
        LinearLayout view = PlaceholderAd.view(context, false, "Close",
                v -> {
                    if (listener != null) {
                        listener.onAdClicked();
                    }
                },
                v -> {
                    if (listener != null) {
                        listener.onDislikeClicked();
                    }
                });
        main.post(() -> {
            if (listener != null && view.getParent() != null) {
                listener.onAdShow();
            }
        });
        return view;
    }

    public interface AdInteractionListener {
        void onAdClicked();

        void onAdShow();

        void onDislikeClicked();

        void onDownloadTipsDialogDismiss();

        void onDownloadTipsDialogShow();
    }
}
