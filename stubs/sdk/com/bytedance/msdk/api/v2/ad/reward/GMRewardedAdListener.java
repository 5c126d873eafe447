/*
 * Stand-in for the GroMore (com.bytedance.msdk) ad SDK: GMRewardedAdListener.
 */
package com.bytedance.msdk.api.v2.ad.reward;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.reward.RewardItem;

public interface GMRewardedAdListener {
    void onRewardedAdClosed();

    void onRewardedAdShow();

    void onRewardClick();

    void onVideoComplete();

    void onVideoError();

    void onRewardVerify(RewardItem rewardItem);

    void onSkippedVideo();

    void onRewardedAdShowFail(AdError adError);
}
