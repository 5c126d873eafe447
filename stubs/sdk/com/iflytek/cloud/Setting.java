/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud): Setting. setShowLog turns on the
 * stand-in engines' android.util.Log lines (tag "IflytekStandIn").
 */
package com.iflytek.cloud;

import android.util.Log;

public class Setting {
    private static volatile boolean showLog;

    public static void setShowLog(boolean show) {
        showLog = show;
    }

    static void log(String msg) {
        if (showLog) {
            Log.d("IflytekStandIn", msg);
        }
    }
}
