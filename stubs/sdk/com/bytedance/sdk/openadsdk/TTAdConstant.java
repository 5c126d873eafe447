/*
 * Stand-in for the Pangle (CSJ) ad SDK: TTAdConstant (only RitScenes.GAME_GIFT_BONUS is used).
 */
package com.bytedance.sdk.openadsdk;

public final class TTAdConstant {

    private TTAdConstant() {
    }

    public enum RitScenes {
        GAME_GIFT_BONUS
    }
}
