/*
 * Stand-in for the Kuaishou Turbo SDK (com.kwai.monitor.log): TurboAgent. There is no Turbo server:
 * each call is logged under the tag "TurboAgent" ("init <appId> <appName> <channel>", "onAppActive",
 * "keyPath <name>").
 */
package com.kwai.monitor.log;

import android.util.Log;

public class TurboAgent {
    private static final String TAG = "TurboAgent";

    private TurboAgent() {
    }

    public static void init(TurboConfig config) {
        Log.i(TAG, "init " + config.appId + " " + config.appName + " " + config.appChannel + " debug=" + config.enableDebug);
    }

    public static void onAppActive() {
        Log.i(TAG, "onAppActive");
    }

    public static void reportKeyPathOptimization(String name) {
        Log.i(TAG, "keyPath " + name);
    }
}
