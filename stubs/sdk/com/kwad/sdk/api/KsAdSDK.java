/*
 * Stand-in for the Kuaishou ad SDK: KsAdSDK, the entry point. A plain stand-in: nothing goes over the
 * network; loads answer on the main thread (Handler(Looper.getMainLooper()).post) with placeholder "Ad"
 * views built with the Context the caller gave. init does nothing.
 * Test hook: KsAdSDK.testMode. FILL (default) delivers an ad; NO_AD makes a feed or interstitial load
 * answer with an empty list and a splash load call onError(-2, "no ad"); ERROR makes a load call
 * onError(-1, "test error"). It is static: a test that changes it sets it back to FILL when done.
 */
package com.kwad.sdk.api;

import android.content.Context;

public final class KsAdSDK {
    public static final int FILL = 0;
    public static final int NO_AD = 1;
    public static final int ERROR = 2;
    public static int testMode = FILL;

    private static final KsLoadManager LOAD_MANAGER = new KsLoadManager();

    private KsAdSDK() {
    }

    public static void init(Context context, SdkConfig config) {
    }

    public static KsLoadManager getLoadManager() {
        return LOAD_MANAGER;
    }
}
