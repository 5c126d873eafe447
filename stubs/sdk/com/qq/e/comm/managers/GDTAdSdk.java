/*
 * Stand-in for the Tencent GDT (Youlianghui) ad SDK: GDTAdSdk, the entry point. A plain stand-in:
 * nothing goes over the network; loads answer on the main thread (Handler(Looper.getMainLooper()).post)
 * with placeholder "Ad" views built with the Context the caller gave. init does nothing.
 * Test hook: GDTAdSdk.testMode. FILL (default) delivers an ad; NO_AD makes a list load
 * (NativeExpressAD, NativeUnifiedAD) answer onADLoaded with an empty list and any other load call
 * onNoAD(AdError(-2, "no ad")); ERROR makes every load call onNoAD (or onError for RewardVideoAD) with
 * AdError(-1, "test error"). It is static: a test that changes it sets it back to FILL when done.
 */
package com.qq.e.comm.managers;

import android.content.Context;

public final class GDTAdSdk {
    public static final int FILL = 0;
    public static final int NO_AD = 1;
    public static final int ERROR = 2;
    public static int testMode = FILL;

    private GDTAdSdk() {
    }

    public static void init(Context context, String appId) {
    }
}
