/*
 * Stand-in for the Umeng common SDK (com.umeng.commonsdk): UMConfigure. Used instead of the served
 * com.umeng.umsdk:common, whose classes fail JVM verification under Robolectric. It keeps what it is
 * given and logs it under the tag "UMConfigure"; there is no analytics server to talk to.
 */
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    private static final String TAG = "UMConfigure";
    private static boolean logEnabled;

    private UMConfigure() {
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void preInit(Context context, String appKey, String channel) {
        Log.i(TAG, "preInit appKey=" + appKey + " channel=" + channel);
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        Log.i(TAG, "init appKey=" + appKey + " channel=" + channel + " deviceType=" + deviceType + " log=" + logEnabled);
    }
}
