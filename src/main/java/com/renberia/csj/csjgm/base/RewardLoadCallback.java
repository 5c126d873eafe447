package com.renberia.csj.csjgm.base;

import com.dravavio.addata.AdPlaceholderBean;

/**
 * Result of a GroMore reward video load.
 */
public interface RewardLoadCallback {
    /**
     * The placeholder stands for the loaded video; the test screen only reports that the load
     * succeeded.
     */
    void onLoadSuccess(AdPlaceholderBean placeholderBean);

    void onLoadFail(int code, String msg);
}
