/*
 * Stand-in for the Umeng analytics SDK (com.umeng.analytics): MobclickAgent. Used instead of the
 * served com.umeng.umsdk:common, whose classes fail JVM verification under Robolectric. Each event is
 * logged under the tag "MobclickAgent" as "onEvent <id>" or "onEvent <id> <value>"; nothing is sent.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    private MobclickAgent() {
    }

    public static void onEvent(Context context, String eventId) {
        Log.i(TAG, "onEvent " + eventId);
    }

    public static void onEvent(Context context, String eventId, String value) {
        Log.i(TAG, "onEvent " + eventId + " " + value);
    }
}
