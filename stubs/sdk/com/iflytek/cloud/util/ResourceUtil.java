/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud.util): ResourceUtil. generateResourcePath
 * turns an asset path into "assets:///<path>" (null stays null), which VoiceWakeuper opens when it
 * starts listening.
 */
package com.iflytek.cloud.util;

import android.content.Context;

public class ResourceUtil {
    public enum RESOURCE_TYPE {
        assets
    }

    public static String generateResourcePath(Context context, RESOURCE_TYPE type, String path) {
        return path == null ? null : "assets:///" + path;
    }
}
