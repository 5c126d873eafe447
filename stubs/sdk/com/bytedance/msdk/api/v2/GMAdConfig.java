/*
 * Stand-in for the GroMore (com.bytedance.msdk) ad SDK: GMAdConfig, the type GMMediationAdSdk.initialize
 * takes. No code in the tree builds one yet: it is meant for the missing SdkConfigFactory.buildConfig
 * (Context, appKey), via new GMAdConfig.Builder().setAppId(appKey).build().
 */
package com.bytedance.msdk.api.v2;

public class GMAdConfig {
    private final String appId;

    GMAdConfig(String appId) {
        this.appId = appId;
    }

    public static class Builder {
        private String appId;

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public GMAdConfig build() {
            return new GMAdConfig(appId);
        }
    }
}
