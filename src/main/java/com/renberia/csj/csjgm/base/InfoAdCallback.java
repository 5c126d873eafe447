package com.renberia.csj.csjgm.base;

import com.dravavio.addata.AdInfoBean;

/**
 * Result of a GroMore info (native express) ad load.
 */
public interface InfoAdCallback {
    void onLoadSuccess(AdInfoBean adInfoBean);

    /**
     * code and msg describe the failed load; the test screen shows both.
     */
    void onLoadFail(int code, String msg);
}
