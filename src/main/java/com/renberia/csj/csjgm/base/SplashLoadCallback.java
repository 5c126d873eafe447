package com.renberia.csj.csjgm.base;

import com.dravavio.addata.AdInfoSimpleBean;

/**
 * Result of a GroMore splash ad load; on success the ad is already placed in its container.
 */
public interface SplashLoadCallback {
    void onLoadSuccess(AdInfoSimpleBean adInfo);

    /**
     * With GroMore in no-ad mode this is called with code -2, which the test screen shows.
     */
    void onLoadFail(int code, String msg);
}
