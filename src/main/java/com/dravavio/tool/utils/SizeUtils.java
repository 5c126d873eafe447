/*
 * Converts dp to pixels by delegating to ScreenUtils.dp2px, with the same rounding.
 */
package com.dravavio.tool.utils;

public class SizeUtils {

    public static int dp2px(float dp) {
        return ScreenUtils.dp2px(dp);
    }
}
