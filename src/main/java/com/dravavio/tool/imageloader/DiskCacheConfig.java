/*
 * Holds a disk cache directory path and a maximum size as a mutable pair; each setter returns the
 * same object, so the path and size can be set in one chained expression.
 */
package com.dravavio.tool.imageloader;

/**
 * 存储缓存配置
 */
public class DiskCacheConfig {

    /**
     * 目录
     */
    private String directory;

    /**
     * 最大值
     */
    private Long maxSize;

    /**
     * 获取目录
     */
    public String getDirectory() {
        return directory;
    }

    /**
     * 获取最大值
     */
    public Long getMaxSize() {
        return maxSize;
    }

    /**
     * 设置目录
     */
    public DiskCacheConfig setDirectory(String directory) {
        this.directory = directory;
        return this;
    }

    /**
     * 设置最大值
     */
    public DiskCacheConfig setMaxSize(Long maxSize) {
        this.maxSize = maxSize;
        return this;
    }
}
