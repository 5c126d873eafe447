/*
 * Stand-in for the Pangle (CSJ) ad SDK: TTAdSdk, the entry point. A plain stand-in: nothing goes over
 * the network; loads answer on the main thread (Handler(Looper.getMainLooper()).post) with placeholder
 * "Ad" views built with the Context the caller gave.
 * Test hook: TTAdSdk.testMode. FILL (default) delivers an ad; NO_AD makes a load answer with nothing
 * (an empty list or a null ad); ERROR makes a load call onError(-1, "test error"). It is static:
 * a test that changes it sets it back to FILL when done.
 */
package com.bytedance.sdk.openadsdk;

public final class TTAdSdk {
    public static final int FILL = 0;
    public static final int NO_AD = 1;
    public static final int ERROR = 2;
    public static int testMode = FILL;

    private static final TTAdManager MANAGER = new TTAdManager();

    private TTAdSdk() {
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
