/*
 * Stand-in for the Pangle (CSJ) ad SDK: TTAdNative, the loader, with its three load listeners.
 * Each load answers on the main thread as TTAdSdk.testMode says (see TTAdSdk).
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class TTAdNative {
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());

    TTAdNative(Context context) {
        this.context = context;
    }

    public void loadNativeExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        main.post(() -> {
            if (TTAdSdk.testMode == TTAdSdk.ERROR) {
                listener.onError(-1, "test error");
                return;
            }
            List<TTNativeExpressAd> ads = new ArrayList<>();
            // NO_AD delivers an empty list here, whereas the real SDK reports a no-fill through
            // onError.
            for (int i = 0; TTAdSdk.testMode == TTAdSdk.FILL && i < Math.max(1, adSlot.adCount); i++) {
                ads.add(new TTNativeExpressAd(context, adSlot.expressWidth));
            }
            listener.onNativeExpressAdLoad(ads);
        });
    }

    public void loadFullScreenVideoAd(AdSlot adSlot, FullScreenVideoAdListener listener) {
        main.post(() -> {
            if (TTAdSdk.testMode == TTAdSdk.ERROR) {
                listener.onError(-1, "test error");
                return;
            }
            TTFullScreenVideoAd ad = TTAdSdk.testMode == TTAdSdk.FILL ? new TTFullScreenVideoAd() : null;
            listener.onFullScreenVideoAdLoad(ad);
            if (ad != null) {
                listener.onFullScreenVideoCached(ad);
            }
        });
    }

    public void loadSplashAd(AdSlot adSlot, SplashAdListener listener) {
        main.post(() -> {
            if (TTAdSdk.testMode == TTAdSdk.ERROR) {
                listener.onError(-1, "test error");
                return;
            }
            // This stub never calls onTimeout; the real SDK calls it when a splash load runs past
            // its timeout.
            listener.onSplashAdLoad(TTAdSdk.testMode == TTAdSdk.FILL ? new TTSplashAd(context) : null);
        });
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();

        void onFullScreenVideoCached(TTFullScreenVideoAd ad);
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }
}
