/*
 * Stand-in for the Umeng share SDK (com.umeng.socialize.shareboard): ShareBoardConfig, the look of the
 * share board. The public fields are read by the stand-in ShareAction's board (not by the app); the
 * status bar height and the page indicator have no part in that board.
 */
package com.umeng.socialize.shareboard;

public class ShareBoardConfig {
    public String titleText;
    public String cancelButtonText;
    public int backgroundColor;
    public int titleTextColor;
    public int menuItemBackgroundColor;

    public ShareBoardConfig setStatusBarHeight(int height) {
        return this;
    }

    public ShareBoardConfig setShareboardBackgroundColor(int color) {
        backgroundColor = color;
        return this;
    }

    public ShareBoardConfig setTitleTextColor(int color) {
        titleTextColor = color;
        return this;
    }

    public ShareBoardConfig setMenuItemBackgroundColor(int color) {
        menuItemBackgroundColor = color;
        return this;
    }

    public ShareBoardConfig setTitleText(String text) {
        titleText = text;
        return this;
    }

    public ShareBoardConfig setCancelButtonText(String text) {
        cancelButtonText = text;
        return this;
    }

    public ShareBoardConfig setIndicatorVisibility(boolean visible) {
        return this;
    }
}
