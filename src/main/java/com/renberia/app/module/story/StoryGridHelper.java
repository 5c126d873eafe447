/*
 * Derives the story grid's column count from screen width in dp and the app window's aspect ratio,
 * never below two, and sizes a page as five rows of that many columns.
 */
package com.renberia.app.module.story;

import com.dravavio.tool.utils.ScreenUtils;

public class StoryGridHelper {

    private static final int MAX_GRID_WIDTH = 240;

    /**
     * 计算网格列数，最少 2 列
     */
    public static int getSpanCount() {

        // Portrait at 360 dp: 240/360 is raised to 2 and the ratio below 1 is raised to 1, giving
        // 2. Landscape 1920x1080: 2 × 1.78 = 3.56, truncated to 3.
        return Math.max((int) (
                Math.max((float) MAX_GRID_WIDTH / (float) ScreenUtils.getScreenWidthDp(), 2)
                        * Math.max((float) ScreenUtils.getAppScreenWidth() / (float) ScreenUtils.getAppScreenHeight(), 1)
        ), 2);
    }

    /**
     * 页大小 = 5 * 列数
     */
    public static int getPageSize() {
        return 5 * getSpanCount();
    }
}
