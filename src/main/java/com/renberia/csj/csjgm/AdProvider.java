/*
 * Declares the contract an ad backend implements: one-time SDK setup, loading feed, splash and
 * reward ads with caller callbacks, and teardown of feed ads.
 */
package com.renberia.csj.csjgm;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.dravavio.addata.AdParameterBean;
import com.renberia.csj.csjgm.base.InfoAdCallback;
import com.renberia.csj.csjgm.base.NativeAdCallback;
import com.renberia.csj.csjgm.base.RewardAdCallback;
import com.renberia.csj.csjgm.base.RewardLoadCallback;
import com.renberia.csj.csjgm.base.SplashAdCallback;
import com.renberia.csj.csjgm.base.SplashLoadCallback;

public interface AdProvider {

    /**
     * Sets up the ad backend with the app key; the load methods below go through that backend.
     */
    void init(Context context, String appKey);

    void loadInfoAd(ViewGroup infoAdContainer, Activity activity, AdParameterBean adParameterBean, InfoAdCallback infoCallback, NativeAdCallback nativeCallback);

    void destroyInfoAd();

    /**
     * The caller supplies the container the splash appears in and two callbacks, one for the load
     * result and one for display events.
     */
    void loadSplashAd(ViewGroup splashAdContainer, Activity activity, AdParameterBean adParameterBean, SplashLoadCallback splashLoadCallback, SplashAdCallback splashAdCallback);

    void loadRewardAd(Activity activity, RewardLoadCallback rewardLoadCallback, RewardAdCallback rewardCallback);

    void onDestroy();
}
