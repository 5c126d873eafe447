/*
 * Stand-in for the Kuaishou ad SDK: SdkConfig and its Builder (the values are only held).
 */
package com.kwad.sdk.api;

public class SdkConfig {
    private final String appId;
    private final String appName;

    SdkConfig(String appId, String appName) {
        this.appId = appId;
        this.appName = appName;
    }

    public static class Builder {
        private String appId;
        private String appName;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder appName(String appName) {
            this.appName = appName;
            return this;
        }

        /**
         * The flag is dropped, since SdkConfig keeps only appId and appName.
         */
        public Builder showNotification(boolean show) {
            return this;
        }

        public Builder debug(boolean debug) {
            return this;
        }

        public SdkConfig build() {
            return new SdkConfig(appId, appName);
        }
    }
}
