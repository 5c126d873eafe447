package com.renberia.csj.csjgm;

import android.content.Context;

import com.bytedance.msdk.api.v2.GMAdConfig;

/**
 * Builds the GroMore SDK configuration from the app key (the GroMore app id).
 */
public class SdkConfigFactory {

    private SdkConfigFactory() {
    }

    /**
     * Only the app id is set; every other option keeps the builder's default.
     */
    public static GMAdConfig buildConfig(Context context, String appKey) {
        return new GMAdConfig.Builder().setAppId(appKey).build();
    }
}
