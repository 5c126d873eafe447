package com.renberia.csj.csjgm.base;

import com.bytedance.msdk.api.reward.RewardItem;

/**
 * What happens to a shown GroMore reward video.
 */
public interface RewardAdCallback {
    void onRewardedAdClosed();

    void onVideoComplete();

    /**
     * Called with the reward the ad grants; the test screen reads its name.
     */
    void onRewardVerify(RewardItem rewardItem);
}
