/*
 * Formats epoch milliseconds as text in the device's default locale and time zone.
 */
package com.dravavio.tool.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    public static String formatDate(long millis, String pattern) {
        // A new SimpleDateFormat is made for each call, because one instance is not safe to share
        // across threads.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /** yyyy-MM-dd HH:mm:ss */
    public static String millisToString(long millis) {
        return formatDate(millis, "yyyy-MM-dd HH:mm:ss");
    }

    public static String formatTime(long millis) {
        return millisToString(millis);
    }
}
