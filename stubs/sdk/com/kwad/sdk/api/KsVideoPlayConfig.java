/*
 * Stand-in for the Kuaishou ad SDK: KsVideoPlayConfig and its Builder (no options are used).
 */
package com.kwad.sdk.api;

public class KsVideoPlayConfig {

    KsVideoPlayConfig() {
    }

    public static class Builder {

        public KsVideoPlayConfig build() {
            return new KsVideoPlayConfig();
        }
    }
}
