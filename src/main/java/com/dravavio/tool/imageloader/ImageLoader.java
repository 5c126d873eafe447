/*
 * Static entry point for image loading: every helper builds or forwards an ImageOptions to one
 * shared ImageLoadStrategy, which becomes a Glide-backed strategy on first use unless setLoader
 * installed another. The Glide strategy turns the options into one request in buildRequest, then
 * loads it into an ImageView, hands the result to a DrawableCallback, or blocks for it in
 * getDrawable. A second piece of shared state, the disk cache config, is created lazily with a
 * default path and size and is read by the Glide module when Glide sets itself up, so replacing it
 * matters only if done before that.
 */
package com.dravavio.tool.imageloader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CenterInside;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dravavio.tool.utils.LogUtils2;
import com.dravavio.tool.utils.PathUtils;

import java.io.File;

/**
 * 图片加载器
 */
public class ImageLoader {

    /**
     * 加载器
     */
    private static ImageLoadStrategy loader;

    /**
     * 存储配置
     */
    private static DiskCacheConfig diskConfig;

    /**
     * 获取加载器
     */
    public static ImageLoadStrategy getLoader() {
        // Created lazily on the first call; a loader installed earlier through setLoader is kept
        // and returned instead.
        if (loader == null) {
            loader = new GlideLoadStrategy();
        }
        return loader;
    }

    /**
     * 获取存储配置
     */
    public static DiskCacheConfig getDiskConfig() {
        // The default is a directory named image_manager_disk_cache under the path
        // PathUtils.getCachePath() returns, capped at 1024 * 1024 * 250 = 262,144,000 bytes (250
        // MB); a config set through setDiskConfig before the first call is returned as is.
        if (diskConfig == null) {
            String path = PathUtils.getCachePath() + File.separator + "image_manager_disk_cache";
            diskConfig = new DiskCacheConfig()
                    .setDirectory(path)
                    .setMaxSize(1024L * 1024L * 250L);
        }
        return diskConfig;
    }

    /**
     * 加载图片
     */
    public static void load(Context context, ImageOptions options, ImageView imageView) {
        // Every entry point goes through getLoader, so a strategy swapped in with setLoader
        // affects all later calls.
        getLoader().load(context, options, imageView);
    }

    /**
     * 加载图片
     */
    public static void loadWithCallback(Context context, ImageOptions options, DrawableCallback callback) {
        getLoader().loadWithCallback(context, options, callback);
    }

    /**
     * 加载图片（带占位图）
     */
    public static void loadPlaceholder(Context context, String url, int res, ImageView imageView) {
        // Builds options with only a source string and a placeholder resource, so no error image,
        // scale, shape, size or cache flags are set and the strategy's defaults apply.
        load(context, new ImageOptions().setSourceString(url).setPlaceholderRes(res), imageView);
    }

    /**
     * 加载图片
     */
    public static void loadUrl(Context context, String url, ImageView imageView) {
        load(context, new ImageOptions().setSourceString(url), imageView);
    }

    /**
     * 加载图片
     */
    public static void loadUrlWithCallback(Context context, String url, DrawableCallback callback) {
        loadWithCallback(context, new ImageOptions().setSourceString(url), callback);
    }

    /**
     * 获取图片
     */
    public static Drawable getDrawable(Context context, ImageOptions options) throws Exception {
        // Delegates to the strategy's blocking load; the Glide strategy waits on the calling
        // thread and passes any failure on as an exception.
        return getLoader().getDrawable(context, options);
    }

    /**
     * 获取图片
     */
    public static Drawable getUrlDrawable(Context context, String url) throws Exception {
        return getLoader().getDrawable(context, new ImageOptions().setSourceString(url));
    }

    /**
     * 设置加载器
     */
    public static void setLoader(ImageLoadStrategy loader) {
        // Replaces the shared strategy for all later calls; passing null makes the next getLoader
        // call create a new Glide strategy.
        ImageLoader.loader = loader;
    }

    /**
     * 设置存储配置
     */
    public static void setDiskConfig(DiskCacheConfig diskConfig) {
        // Passing null makes the next getDiskConfig call rebuild the default config.
        ImageLoader.diskConfig = diskConfig;
    }

    /**
     * 图片加载器
     */
    public abstract static class ImageLoadStrategy {
        /**
         * 加载图片
         */
        public abstract void load(Context context, ImageOptions options, ImageView imageView);

        /**
         * 加载图片
         */
        public abstract void loadWithCallback(Context context, ImageOptions options, DrawableCallback callback);

        /**
         * 获取图片
         */
        public abstract Drawable getDrawable(Context context, ImageOptions options) throws Exception;
    }

    /**
     * Glide图片加载器
     */
    public static class GlideLoadStrategy extends ImageLoadStrategy {
        /**
         * Puts the requested scale transformation ahead of the given shape transformation.
         */
        private Transformation<Bitmap> withScale(ImageOptions options, Transformation<Bitmap> shape) {
            // Only the values 3, 6 and 7 (fit center, center crop, center inside) add a step; null
            // or any other value returns the shape alone. The Integer is unboxed for each
            // comparison, so equal numbers match even when boxed separately.
            if (options.getScaleType() == null) {
                return shape;
            } else if (options.getScaleType() == ImageOptions.SCALE_FIT_CENTER) {
                // The scale step comes first in the MultiTransformation, so the bitmap is scaled
                // before the shape is cut from it.
                return new MultiTransformation<Bitmap>(new FitCenter(), shape);
            } else if (options.getScaleType() == ImageOptions.SCALE_CENTER_CROP) {
                return new MultiTransformation<Bitmap>(new CenterCrop(), shape);
            } else if (options.getScaleType() == ImageOptions.SCALE_CENTER_INSIDE) {
                return new MultiTransformation<Bitmap>(new CenterInside(), shape);
            }
            return shape;
        }

        /**
         * Turns one ImageOptions into a configured Glide request. The setters change the builder
         * in place and their return values are not used, so the builder returned at the end is the
         * object they configured.
         */
        @SuppressLint("CheckResult")
        private RequestBuilder buildRequest(RequestManager manager, ImageOptions options) {
            RequestBuilder request;
            // At most one of these branches can match, because all three getters read the single
            // source field and each checks a different type.
            if (options.getSourceString() != null) {
                request = manager.load(options.getSourceString());
            } else if (options.getSourceDrawable() != null) {
                request = manager.load(options.getSourceDrawable());
            } else if (options.getSourceRes() != null) {
                request = manager.load(options.getSourceRes());
            } else {
                // With no source of a supported type, a request is still built so that callers
                // always get a builder back rather than null.
                request = manager.load("");
            }
            // Placeholder and error each come from one field read by type, so at most one branch
            // of each pair applies.
            if (options.getPlaceholderDrawable() != null) {
                request.placeholder(options.getPlaceholderDrawable());
            } else if (options.getPlaceholderRes() != null) {
                request.placeholder(options.getPlaceholderRes());
            }
            if (options.getErrorDrawable() != null) {
                request.error(options.getErrorDrawable());
            } else if (options.getErrorRes() != null) {
                request.error(options.getErrorRes());
            }
            // When flags are set, bit 0 governs the memory cache and bit 1 the disk cache: flags 2
            // skips memory and caches everything on disk, while flags 1 keeps memory and turns
            // disk caching off. Without flags, only the disk strategy is set to ALL and memory
            // caching keeps Glide's default.
            if (options.getCacheFlags() != null) {
                if (options.isMemoryCacheEnabled())
                    request.skipMemoryCache(false);
                else
                    request.skipMemoryCache(true);

                if (options.isDiskCacheEnabled())
                    request.diskCacheStrategy(DiskCacheStrategy.ALL);
                else
                    request.diskCacheStrategy(DiskCacheStrategy.NONE);
            } else {
                request.diskCacheStrategy(DiskCacheStrategy.ALL);
            }
            // The shape branches below build the same scale step again through withScale, together
            // with the shape, so the scale still runs before the circle or the rounded corners.
            if (options.getScaleType() != null) {
                if (options.getScaleType() == ImageOptions.SCALE_FIT_CENTER) {
                    request.fitCenter();
                } else if (options.getScaleType() == ImageOptions.SCALE_CENTER_CROP) {
                    request.centerCrop();
                } else if (options.getScaleType() == ImageOptions.SCALE_CENTER_INSIDE) {
                    request.centerInside();
                }
            }

            // 圆形优先于圆角
            if (options.isCircleCrop() != null) {
                LogUtils2.log("设置圆形");
                // Any non-null circle flag takes this branch, so a false flag together with a
                // corner radius applies neither shape; only true adds the circle crop.
                if (options.isCircleCrop())
                    request.apply(RequestOptions.bitmapTransform(withScale(options, new CircleCrop())));
            } else if (options.getCornerRadius() != null) {
                LogUtils2.log("添加圆角");
                // Example: cornerRadius 8 with scaleType 6 gives a center crop followed by 8-pixel
                // rounded corners.
                request.apply(RequestOptions.bitmapTransform(withScale(options, new RoundedCorners(options.getCornerRadius()))));
            }
            // The size override needs both dimensions; a width with a null height leaves the
            // request at its default target size.
            if (options.getWidth() != null && options.getHeight() != null) {
                request.override(options.getWidth(), options.getHeight());
            }
            return request;
        }

        @Override
        public void load(Context context, ImageOptions options, ImageView imageView) {
            try {
                // An IllegalArgumentException from Glide.with, from building the request or from
                // into is printed and the load is dropped; other exceptions reach the caller.
                RequestBuilder request = buildRequest(Glide.with(context), options);
                request.into(imageView);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void loadWithCallback(Context context, ImageOptions options, DrawableCallback callback) {
            // The targets are typed as BitmapDrawable, so a result of another Drawable type, such
            // as a GIF, can fail with a ClassCastException. A failed load is told to the callback.
            try {
                RequestBuilder request = buildRequest(Glide.with(context), options);
                // With both sizes set, the target asks for exactly that size, matching the
                // override already set in buildRequest; otherwise the no-argument SimpleTarget
                // asks for the original size.
                if (options.getWidth() != null && options.getHeight() != null) {
                    request.into(new SimpleTarget<BitmapDrawable>(options.getWidth(), options.getHeight()) {
                        @Override
                        public void onResourceReady(@NonNull BitmapDrawable drawable, @Nullable Transition<? super BitmapDrawable> transition) {
                            // Glide delivers this on the main thread once the resource is decoded
                            // and transformed.
                            callback.onDrawableReady(drawable);
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            // An error image set in the options is not passed on; the callback
                            // only learns that the load failed.
                            callback.onLoadFailed();
                        }
                    });
                } else {
                    request.into(new SimpleTarget<BitmapDrawable>() {
                        @Override
                        public void onResourceReady(@NonNull BitmapDrawable drawable, @Nullable Transition<? super BitmapDrawable> transition) {
                            callback.onDrawableReady(drawable);
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            callback.onLoadFailed();
                        }
                    });
                }
            } catch (IllegalArgumentException e) {
                // As in load, such failures are only printed, so the callback is not called for
                // them.
                e.printStackTrace();
            }
        }

        @Override
        public Drawable getDrawable(Context context, ImageOptions options) throws Exception {
            // Unlike the other two methods, nothing is caught here: every failure, including a
            // failed or interrupted wait, reaches the caller through the throws clause.
            RequestBuilder request = buildRequest(Glide.with(context), options);
            FutureTarget<Drawable> futureTarget;
            if (options.getWidth() != null && options.getHeight() != null) {
                // submit with a size decodes at that size, and the no-argument form asks for the
                // original size.
                futureTarget = request.submit(options.getWidth(), options.getHeight());
            } else {
                futureTarget = request.submit();
            }
            // get blocks the calling thread until the load finishes, and Glide rejects this wait
            // on the main thread, so call it from a background thread.
            return futureTarget.get();
        }
    }
}
