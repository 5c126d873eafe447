package com.renberia.csj.csjgm;

import android.app.Activity;

import com.bytedance.msdk.api.v2.ad.reward.GMRewardAd;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdLoadCallback;

/**
 * Loads one GroMore reward video; getRewardAd returns it until destroy.
 */
public class RewardAdLoader {
    private final Activity activity;
    private final GMRewardedAdLoadCallback callback;
    private GMRewardAd rewardAd;

    public RewardAdLoader(Activity activity, GMRewardedAdLoadCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * @param orientation 1 portrait, 2 landscape; the video is shown in the activity's orientation
     */
    public void loadAd(String unitId, int orientation) {
        // Each load makes a new GMRewardAd and replaces the held one, so getRewardAd returns the
        // latest and an earlier ad is no longer reachable from here.
        rewardAd = new GMRewardAd(activity, unitId);
        rewardAd.loadAd(callback);
    }

    public GMRewardAd getRewardAd() {
        return rewardAd;
    }

    /**
     * Drops the reference; an ad already shown keeps reporting through its listener.
     */
    public void destroy() {
        rewardAd = null;
    }
}
