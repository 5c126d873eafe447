package com.dravavio.tool.utils;

import android.content.res.Configuration;

public final class DeviceUtils {

    private DeviceUtils() {
    }

    /**
     * True on a large or xlarge screen.
     */
    public static boolean isTablet() {
        return (AppContextHolder.getContext().getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
