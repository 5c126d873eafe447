package com.dravavio.tool.utils;

import android.content.Context;

import java.io.File;

public class StorageUtils {

    /** The app's own external files folder (no permission needed), or its internal one. */
    public static String getStorageRootPath() {
        Context context = AppContextHolder.getAppContext();
        // Null when shared storage is unavailable, for example not mounted.
        File dir = context.getExternalFilesDir(null);
        return (dir != null ? dir : context.getFilesDir()).getAbsolutePath();
    }
}
