/*
 * Looks up colors, drawables and strings by resource id through the application context from
 * AppContextHolder, so callers need no Context of their own.
 */
package com.dravavio.tool.utils;

import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

public class ResourceUtils {

    public static int getColor(int colorRes) {
        return ContextCompat.getColor(AppContextHolder.getAppContext(), colorRes);
    }

    public static Drawable getDrawable(int drawableRes) {
        return ContextCompat.getDrawable(AppContextHolder.getAppContext(), drawableRes);
    }

    public static String getString(int stringRes) {
        return AppContextHolder.getAppContext().getString(stringRes);
    }
}
