package com.dravavio.advertising;

public interface AdConstants {
    /**
     * Values are plain ints with no unit given here.
     */
    int MAX_WAIT_TIME = 12;
    /**
     * Compared against AdInfo width in AdvertisingFlowManager to decide completion.
     */
    int STATE_COMPLETED = 4;

}
