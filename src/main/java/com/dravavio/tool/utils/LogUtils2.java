package com.dravavio.tool.utils;

import android.util.Log;

/**
 * The app-wide logger; every form takes a message or a tag and a message. l and F are the short
 * names many ad classes call.
 */
public final class LogUtils2 {

    private LogUtils2() {
    }

    public static void log(Object... parts) {
        LogUtils.write(Log.INFO, parts);
    }

    public static void debug(Object... parts) {
        LogUtils.write(Log.DEBUG, parts);
    }

    public static void info(Object... parts) {
        LogUtils.write(Log.INFO, parts);
    }

    public static void logWithTag(Object... parts) {
        log(parts);
    }

    public static void logTag(Object... parts) {
        log(parts);
    }

    public static void logTagged(Object... parts) {
        log(parts);
    }

    public static void print(Object... parts) {
        log(parts);
    }

    public static void trace(Object... parts) {
        log(parts);
    }

    public static void l(Object... parts) {
        log(parts);
    }

    public static void F(Object... parts) {
        log(parts);
    }
}
