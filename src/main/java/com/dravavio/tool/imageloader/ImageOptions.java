/*
 * Collects the settings for one image load as nullable fields, where null means not set; the Glide
 * strategy reads them when building a request. Source, placeholder and error are each one Object
 * slot that its setters overwrite, and the typed getters return the value only when it has the
 * matching class, otherwise null. Setters return this for chaining, and cache flags are read as
 * bit switches that count as enabled when unset.
 */
package com.dravavio.tool.imageloader;

import android.graphics.drawable.Drawable;

/**
 * 图片参数
 */
public class ImageOptions {

    /**
     * These alignment values and the scale values below both use 1 and 2, so a scaleType is only a
     * number and cannot tell the two groups apart.
     */
    public static int SCALE_START = 1;
    public static int SCALE_END = 2;
    public static int SCALE_NONE = 0;

    public static int SCALE_FILL = 1;
    public static int SCALE_ADJUST = 2;
    /**
     * Only 3, 6 and 7 change a request in the Glide strategy; other values are accepted but add
     * nothing.
     */
    public static int SCALE_FIT_CENTER = 3;
    public static int SCALE_FILL_CENTER = 4;
    public static int SCALE_ASPECT = 5;
    public static int SCALE_CENTER_CROP = 6;
    public static int SCALE_CENTER_INSIDE = 7;

    /**
     * 源
     */
    public Object source;

    /**
     * 默认
     */
    public Object placeholder;

    /**
     * 错误
     */
    public Object error;

    /**
     * 宽度
     */
    public Integer width;

    /**
     * 高度
     */
    public Integer height;

    /**
     * 缩放
     */
    public Integer scaleType;

    /**
     * 圆角
     */
    public Integer cornerRadius;

    /**
     * 圆形
     */
    public Boolean circleCrop;

    /**
     * 缓存设置
     */
    public Integer cacheFlags;

    /**
     * 获取源
     */
    public Object getSource() {
        return source;
    }

    /**
     * 获取源
     */
    public String getSourceString() {
        // When the source is a String, a Drawable or an Integer, exactly one of the three typed
        // getters returns it and the other two return null.
        if (source instanceof String) {
            return (String) source;
        }
        return null;
    }

    /**
     * 获取源
     */
    public Drawable getSourceDrawable() {
        if (source instanceof Drawable) {
            return (Drawable) source;
        }
        return null;
    }

    /**
     * 获取源
     */
    public Integer getSourceRes() {
        if (source instanceof Integer) {
            return (Integer) source;
        }
        return null;
    }

    /**
     * 获取默认
     */
    public Drawable getPlaceholderDrawable() {
        if (placeholder instanceof Drawable) {
            return (Drawable) placeholder;
        }
        return null;
    }

    /**
     * 获取默认
     */
    public Integer getPlaceholderRes() {
        if (placeholder instanceof Integer) {
            return (Integer) placeholder;
        }
        return null;
    }

    /**
     * 获取错误
     */
    public Drawable getErrorDrawable() {
        if (error instanceof Drawable) {
            return (Drawable) error;
        }
        return null;
    }

    /**
     * 获取错误
     */
    public Integer getErrorRes() {
        if (error instanceof Integer) {
            return (Integer) error;
        }
        return null;
    }

    /**
     * 获取缓存设置
     */
    public Integer getCacheFlags() {
        return cacheFlags;
    }

    /**
     * 获取圆角
     */
    public Integer getCornerRadius() {
        return cornerRadius;
    }

    /**
     * 获取圆形
     */
    public Boolean isCircleCrop() {
        return circleCrop;
    }

    /**
     * 获取缩放
     */
    public Integer getScaleType() {
        return scaleType;
    }

    /**
     * 获取宽度
     */
    public Integer getWidth() {
        return width;
    }

    /**
     * 获取高度
     */
    public Integer getHeight() {
        return height;
    }

    /**
     * 指定源
     */
    public ImageOptions setSourceString(String source) {
        // Every source setter writes the same slot, so the last one called wins; for example,
        // setSourceString followed by setSourceRes leaves only the resource id.
        this.source = source;
        return this;
    }

    /**
     * 指定源
     */
    public ImageOptions setSourceRes(Integer source) {
        this.source = source;
        return this;
    }

    /**
     * 指定源
     */
    public ImageOptions setSourceDrawable(Drawable source) {
        this.source = source;
        return this;
    }

    /**
     * 指定默认
     */
    public ImageOptions setPlaceholder(Drawable value) {
        this.placeholder = value;
        return this;
    }

    /**
     * 指定默认
     */
    public ImageOptions setPlaceholderRes(int value) {
        // The int is boxed to an Integer, which is the type getPlaceholderRes checks for.
        this.placeholder = value;
        return this;
    }

    /**
     * 指定错误
     */
    public ImageOptions setErrorDrawable(Drawable value) {
        this.error = value;
        return this;
    }

    /**
     * 指定错误
     */
    public ImageOptions setErrorRes(int value) {
        this.error = value;
        return this;
    }

    /**
     * 设置缓存设置
     */
    public ImageOptions setCacheFlags(Integer value) {
        // Bit 0 turns the memory cache on and bit 1 the disk cache: 3 enables both, 0 disables
        // both, and null leaves both on.
        this.cacheFlags = value;
        return this;
    }

    /**
     * 是否开启内存缓存（缓存设置第0位，未设置时开启）
     */
    public boolean isMemoryCacheEnabled() {
        if (cacheFlags == null) {
            return true;
        }
        // Only the low 8 bits survive byteValue, so flags 256 read as 0 here and memory caching is
        // off.
        return hasBit(cacheFlags.byteValue(), 0);
    }

    /**
     * 是否开启磁盘缓存（缓存设置第1位，未设置时开启）
     */
    public boolean isDiskCacheEnabled() {
        if (cacheFlags == null) {
            return true;
        }
        // Example: flags 2 give byte 2, which shifted right once is 1, so disk caching is on.
        return hasBit(cacheFlags.byteValue(), 1);
    }

    /**
     * 设置圆角
     */
    public ImageOptions setCornerRadius(Integer value) {
        this.cornerRadius = value;
        return this;
    }

    /**
     * 设置圆形
     */
    public ImageOptions setCircleCrop(Boolean value) {
        // A non-null value, true or false, makes the Glide strategy ignore any corner radius.
        this.circleCrop = value;
        return this;
    }

    /**
     * 设置缩放
     */
    public ImageOptions setScaleType(Integer value) {
        this.scaleType = value;
        return this;
    }

    /**
     * 设置宽度
     */
    public ImageOptions setWidth(Integer width) {
        this.width = width;
        return this;
    }

    /**
     * 设置高度
     */
    public ImageOptions setHeight(Integer height) {
        this.height = height;
        return this;
    }

    /**
     * 判断指定位是否为1
     */
    public boolean hasBit(byte b, int pos) {
        // The byte is widened to int with its sign before the shift; for positions 0 to 7 the
        // result is that bit of the byte, and larger positions read the sign. Example: b = 5
        // (binary 101) with pos = 2 gives 1.
        return ((b >>> pos) & 1) == 1;
    }
}
