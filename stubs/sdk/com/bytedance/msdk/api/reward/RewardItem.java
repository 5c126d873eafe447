/*
 * Stand-in for the GroMore (com.bytedance.msdk) ad SDK: RewardItem, passed to onRewardVerify.
 */
package com.bytedance.msdk.api.reward;

public interface RewardItem {
    String getRewardName();
}
