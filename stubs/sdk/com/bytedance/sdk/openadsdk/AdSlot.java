/*
 * Stand-in for the Pangle (CSJ) ad SDK: AdSlot and its Builder. Only the ad count and the accepted
 * express width are kept (TTAdNative uses them); the other settings are accepted and dropped.
 */
package com.bytedance.sdk.openadsdk;

public class AdSlot {
    final int adCount;
    final float expressWidth;

    AdSlot(Builder builder) {
        this.adCount = builder.adCount;
        this.expressWidth = builder.expressWidth;
    }

    public static class Builder {
        private int adCount = 1;
        private float expressWidth;

        /**
         * The code id is dropped here; the real SDK loads the ad slot it names.
         */
        public Builder setCodeId(String codeId) {
            return this;
        }

        public Builder setSupportDeepLink(boolean support) {
            return this;
        }

        public Builder setAdCount(int adCount) {
            this.adCount = adCount;
            return this;
        }

        public Builder setExpressViewAcceptedSize(float width, float height) {
            this.expressWidth = width;
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            return this;
        }

        public Builder setAdLoadType(TTAdLoadType type) {
            return this;
        }

        public AdSlot build() {
            return new AdSlot(this);
        }
    }
}
