/*
 * Stand-in for the Pangle (CSJ) ad SDK: TTAdManager, the return type of TTAdSdk.getAdManager().
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {

    TTAdManager() {
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }
}
