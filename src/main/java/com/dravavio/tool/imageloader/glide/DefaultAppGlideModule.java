/*
 * Configures Glide once when it first starts: a small memory cache, ARGB_8888 decoding by default,
 * a single source-loading thread, and a disk cache whose directory and size come from
 * ImageLoader's disk config as it is at that moment.
 */
package com.dravavio.tool.imageloader.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.executor.GlideExecutor;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;
import com.dravavio.tool.imageloader.ImageLoader;

/**
 * Glide全局配置
 * 加载线程降为1个，磁盘缓存使用ImageLoader的存储配置。
 */
@GlideModule
public class DefaultAppGlideModule extends AppGlideModule {


    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        super.applyOptions(context, builder);
        //内存缓存 2MB
        builder.setMemoryCache(new LruResourceCache(2 * 1024 * 1024));
        //默认解码格式 ARGB_8888
        builder.setDefaultRequestOptions(new RequestOptions().apply(new RequestOptions().format(DecodeFormat.PREFER_ARGB_8888)));
        //加载线程数为1
        builder.setSourceExecutor(GlideExecutor.newSourceBuilder().setThreadCount(1).build());
        //磁盘缓存目录与大小
        builder.setDiskCache(new DiskLruCacheFactory(ImageLoader.getDiskConfig().getDirectory(), ImageLoader.getDiskConfig().getMaxSize()));
    }
}
