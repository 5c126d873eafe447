/*
 * Reports display sizes in pixels and converts between dp, px and sp. Sizes come from the default
 * display through the app context's window service, either the real size with system bars or the
 * app's usable size; conversions read the system display metrics.
 */
package com.dravavio.tool.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.view.WindowManager;

public class ScreenUtils {

    /** Full physical screen width in px, system bars included. */
    public static int getScreenWidth() {
        return size(true).x;
    }

    public static int getScreenHeight() {
        return size(true).y;
    }

    /** Width of the area the app can use, in px. */
    public static int getAppScreenWidth() {
        return size(false).x;
    }

    public static int getAppScreenHeight() {
        return size(false).y;
    }

    public static int getScreenWidthDp() {
        return px2dp(getScreenWidth());
    }

    public static int dp2px(float dp) {
        // Adding 0.5 before the int cast rounds to nearest: at density 2.75, 10dp is 27.5 + 0.5 =
        // 28px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPx(float dp) {
        return dp2px(dp);
    }

    public static int px2dp(float px) {
        // At density 2.75, 1080px is 392.7 + 0.5, cast to 393dp.
        return (int) (px / Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static float px2sp(float px) {
        // Uses scaledDensity, which includes the user's font scale, and keeps the fraction instead
        // of rounding.
        return px / Resources.getSystem().getDisplayMetrics().scaledDensity;
    }

    /**
     * A new Point is filled on each call, so callers may keep or change it.
     */
    private static Point size(boolean real) {
        WindowManager wm = (WindowManager) AppContextHolder.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        if (real) {
            wm.getDefaultDisplay().getRealSize(point);
        } else {
            wm.getDefaultDisplay().getSize(point);
        }
        return point;
    }
}
