/*
 * Stand-in for the GroMore (com.bytedance.msdk) ad SDK: TTNativeAdAppInfo (download-app details).
 * The placeholder ads are no app downloads, so GMNativeAd.getNativeAdAppInfo() returns null.
 */
package com.bytedance.msdk.api.nativeAd;

import java.util.HashMap;
import java.util.Map;

public class TTNativeAdAppInfo {
    private final Map<String, Object> appInfoExtra = new HashMap<>();

    public Map<String, Object> getAppInfoExtra() {
        return appInfoExtra;
    }
}
