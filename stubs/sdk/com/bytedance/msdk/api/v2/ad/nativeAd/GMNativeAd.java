/*
 * Stand-in for the GroMore (com.bytedance.msdk) ad SDK: GMNativeAd, a template (express) feed ad.
 * render() posts onRenderSuccess(-1, -2) (match width, wrap height) with getExpressView() ready: a
 * placeholder row ("Ad" and "Close" on a solid background) built with the loader's Context; then
 * onAdShow once the row has a parent. Tapping "Ad" calls onAdClick; tapping "Close" calls the dislike
 * callback's onSelected. Nothing is called after destroy().
 */
package com.bytedance.msdk.api.v2.ad.nativeAd;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.bytedance.msdk.api.GMAdEcpmInfo;
import com.bytedance.msdk.api.nativeAd.TTNativeAdAppInfo;
import com.bytedance.msdk.api.v2.GMDislikeCallback;

import com.renberia.stubsdk.PlaceholderAd;

public class GMNativeAd {
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private GMNativeExpressAdListener listener;
    private GMDislikeCallback dislikeCallback;
    private LinearLayout expressView;
    private boolean destroyed;

    GMNativeAd(Context context) {
        this.context = context;
    }

    public String getTitle() {
        return "Ad";
    }

    public GMAdEcpmInfo getShowEcpm() {
        return new GMAdEcpmInfo("placeholder");
    }

    public TTNativeAdAppInfo getNativeAdAppInfo() {
        return null;
    }

    public boolean hasDislike() {
        return true;
    }

    public void setDislikeCallback(Activity activity, GMDislikeCallback callback) {
        this.dislikeCallback = callback;
    }

    public void setNativeAdListener(GMNativeExpressAdListener listener) {
        this.listener = listener;
    }

    public void setVideoListener(GMVideoListener videoListener) {
    }

    public View getExpressView() {
        return expressView;
    }

    public void render() {
        main.post(() -> {
            if (destroyed || listener == null) {
                return;
            }
            expressView = PlaceholderAd.view(context, false, "Close",
                    v -> {
                        if (!destroyed) {
                            listener.onAdClick();
                        }
                    },
                    v -> {
                        if (!destroyed && dislikeCallback != null) {
                            dislikeCallback.onSelected(0, "Close");
                        }
                    });
            listener.onRenderSuccess(-1, -2);
            main.post(() -> {
                if (!destroyed && expressView.getParent() != null) {
                    listener.onAdShow();
                }
            });
        });
    }

    public void destroy() {
        destroyed = true;
    }
}
