/*
 * Stand-in for the Kuaishou ad SDK: KsScene and its Builder (only the ad count is used).
 */
package com.kwad.sdk.api;

public class KsScene {
    final int adNum;

    KsScene(int adNum) {
        this.adNum = adNum;
    }

    public static class Builder {
        private int adNum = 1;

        public Builder(long posId) {
        }

        public Builder adNum(int adNum) {
            this.adNum = adNum;
            return this;
        }

        public Builder needShowMiniWindow(boolean show) {
            return this;
        }

        public KsScene build() {
            return new KsScene(adNum);
        }
    }
}
