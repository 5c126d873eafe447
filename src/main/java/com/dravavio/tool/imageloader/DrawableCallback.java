package com.dravavio.tool.imageloader;

import android.graphics.drawable.Drawable;

/**
 * 图片加载回调
 */
public abstract class DrawableCallback {

    /**
     * 图片加载完成
     */
    public abstract void onDrawableReady(Drawable drawable);

    /**
     * 图片加载失败
     */
    public void onLoadFailed() {
    }
}
