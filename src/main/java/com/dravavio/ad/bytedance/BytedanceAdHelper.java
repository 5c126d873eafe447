package com.dravavio.ad.bytedance;

import android.content.Context;

/**
 * Holds the Pangle (CSJ) app id the ad code was set up with. The SDK needs no start call of its
 * own: TTAdSdk.getAdManager() is ready to load once the app id is known.
 */
public class BytedanceAdHelper {
    private static String appId = "";

    private BytedanceAdHelper() {
    }

    public static void init(Context context, String appId) {
        // A null id is stored as an empty string, so getAppId never returns null, before init
        // included.
        BytedanceAdHelper.appId = appId == null ? "" : appId;
    }

    public static String getAppId() {
        return appId;
    }
}
