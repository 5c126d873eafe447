package com.dravavio.tool.utils;

import android.annotation.SuppressLint;
import android.provider.Settings;

public class SystemUtils {

    /**
     * Fallback serial for when Build's is unreadable: the ANDROID_ID, never null.
     */
    @SuppressLint("HardwareIds")
    public static String getSerialNumber() {
        String id = Settings.Secure.getString(AppContextHolder.getAppContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // Null becomes empty, so callers never need a null check.
        return id == null ? "" : id;
    }
}
