/*
 * Stand-in for the GroMore (com.bytedance.msdk) mediation ad SDK: GMMediationAdSdk, the entry point.
 * A plain stand-in: nothing goes over the network; loads (GMSplashAd, GMUnifiedNativeAd, GMRewardAd)
 * answer on the main thread (Handler(Looper.getMainLooper()).post) with placeholder "Ad" views built
 * with the Context the caller gave. initialize does nothing.
 * Test hook: GMMediationAdSdk.testMode. FILL (default) delivers an ad; NO_AD makes a native load answer
 * with an empty list and a splash/reward load fail with AdError(-2, "no ad"); ERROR makes a load fail
 * with AdError(-1, "test error"). It is static: a test that changes it sets it back to FILL when done.
 */
package com.bytedance.msdk.api.v2;

import android.content.Context;

public final class GMMediationAdSdk {
    public static final int FILL = 0;
    public static final int NO_AD = 1;
    public static final int ERROR = 2;
    public static int testMode = FILL;

    private GMMediationAdSdk() {
    }

    /**
     * Does nothing here; the real call starts up the SDK.
     */
    public static void initialize(Context context, GMAdConfig adConfig) {
    }
}
