/*
 * Stand-in for the Kuaishou Turbo SDK (com.kwai.monitor.log): TurboConfig and its builder.
 */
package com.kwai.monitor.log;

import android.content.Context;

public class TurboConfig {
    String appId;
    String appName;
    String appChannel;
    boolean enableDebug;

    private TurboConfig() {
    }

    public static class TurboConfigBuilder {
        private final TurboConfig config = new TurboConfig();

        private TurboConfigBuilder() {
        }

        /**
         * The Context is ignored here, though TurboAgent.init takes only the config, so the SDK's
         * config must carry it.
         */
        public static TurboConfigBuilder create(Context context) {
            return new TurboConfigBuilder();
        }

        public TurboConfigBuilder setAppId(String appId) {
            config.appId = appId;
            return this;
        }

        public TurboConfigBuilder setAppName(String appName) {
            config.appName = appName;
            return this;
        }

        public TurboConfigBuilder setAppChannel(String channel) {
            config.appChannel = channel;
            return this;
        }

        public TurboConfigBuilder setEnableDebug(boolean enable) {
            config.enableDebug = enable;
            return this;
        }

        public TurboConfig build() {
            return config;
        }
    }
}
