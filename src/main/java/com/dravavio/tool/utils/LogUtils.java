package com.dravavio.tool.utils;

import android.util.Log;

/**
 * Logcat logging under the tag "LogUtils"; the arguments are joined with spaces.
 */
public final class LogUtils {
    private static final String TAG = "LogUtils";

    private LogUtils() {
    }

    static void write(int priority, Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            sb.append(sb.length() > 0 ? " " : "").append(part);
        }
        Log.println(priority, TAG, sb.toString());
    }

    public static void d(Object... parts) {
        write(Log.DEBUG, parts);
    }

    public static void e(Object... parts) {
        write(Log.ERROR, parts);
    }

    public static void log(Object... parts) {
        write(Log.INFO, parts);
    }
}
