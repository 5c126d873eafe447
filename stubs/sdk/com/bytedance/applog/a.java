/*
 * Stand-in for the ByteDance AppLog SDK (com.bytedance.applog), under the name the app's code gives the
 * class (a): N(context, settings) starts it, G0 switches debug logging, a0(event) reports an event.
 * There is no AppLog server: each call is logged under the tag "AppLog" ("init <appId> <channel>",
 * "event <name>").
 */
package com.bytedance.applog;

import android.content.Context;
import android.util.Log;

public class a {
    private static final String TAG = "AppLog";
    private static boolean debug;

    private a() {
    }

    public static void N(Context context, n config) {
        Log.i(TAG, "init " + config.appId + " " + config.channel + " debug=" + debug);
    }

    public static void G0(boolean enabled) {
        debug = enabled;
    }

    public static void a0(String event) {
        Log.i(TAG, "event " + event);
    }
}
