package com.dravavio.advertising;

public interface AdConstants {
    /**
     * Values are plain ints with no unit given here.
     */
    int MAX_WAIT_TIME = 12;
    /**
     * The state of an ad that has finished showing.
     */
    int STATE_COMPLETED = 4;

}
