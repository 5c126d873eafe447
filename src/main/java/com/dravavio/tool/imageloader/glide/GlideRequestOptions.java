/*
 * Subclass of Glide's RequestOptions whose static factories start a new options object from one
 * setting, and whose overrides cast each inherited chain call back to this type so chaining keeps
 * it. The casts rely on the inherited methods returning either this object or a clone of it, and
 * clone keeps the runtime class. Six static fields hold shared, lazily built instances for common
 * settings; these use autoClone, so chaining on a shared instance yields a copy and leaves the
 * shared one unchanged.
 */
package com.dravavio.tool.imageloader.glide;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * {@link com.bumptech.glide.request.RequestOptions} 的扩展，
 * 链式方法均返回本类型。
 */

@SuppressWarnings("unused")
public final class GlideRequestOptions extends RequestOptions implements Cloneable {
    /**
     * Each of these stays null until its shared method first runs, and that one instance is then
     * returned to every later caller.
     */
    private static GlideRequestOptions fitCenterOptions;
    private static GlideRequestOptions centerInsideOptions;
    private static GlideRequestOptions centerCropOptions;
    private static GlideRequestOptions circleCropOptions;
    private static GlideRequestOptions dontTransformOptions;
    private static GlideRequestOptions dontAnimateOptions;

    @CheckResult
    @NonNull
    public static GlideRequestOptions ofErrorRes(@DrawableRes int resourceId) {
        // Returns a fresh instance on each call, so unlike the shared methods its result may be
        // changed in place.
        return new GlideRequestOptions().error(resourceId);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions ofErrorDrawable(@Nullable Drawable drawable) {
        return new GlideRequestOptions().error(drawable);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions sharedFitCenter() {
        if (fitCenterOptions == null) {
            // autoClone comes last, after fitCenter, so the setting is recorded before the
            // instance starts copying itself on change.
            fitCenterOptions = new GlideRequestOptions().fitCenter().autoClone();
        }
        return fitCenterOptions;
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions ofFormat(@NonNull DecodeFormat format) {
        // DecodeFormat picks the bitmap config the decoder prefers, for example PREFER_RGB_565 at
        // half the bytes per pixel of ARGB_8888.
        return new GlideRequestOptions().format(format);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions ofFrame(@IntRange(from = 0) long frameTimeMicros) {
        // The time is in microseconds, so 2,000,000 picks the video frame at two seconds.
        return new GlideRequestOptions().frame(frameTimeMicros);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions sharedDontAnimate() {
        if (dontAnimateOptions == null) {
            // Shared like the others, so chaining on it produces a copy.
            dontAnimateOptions = new GlideRequestOptions().dontAnimate().autoClone();
        }
        return dontAnimateOptions;
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions sharedDontTransform() {
        if (dontTransformOptions == null) {
            // Turns transformations off, so a later into(ImageView) adds none from the view's
            // scale type.
            dontTransformOptions = new GlideRequestOptions().dontTransform().autoClone();
        }
        return dontTransformOptions;
    }

    @CheckResult
    @NonNull
    public static <T> GlideRequestOptions ofOption(@NonNull Option<T> option, @NonNull T value) {
        // The type parameter ties the value type to the option, so a value of the wrong type is
        // rejected at compile time.
        return new GlideRequestOptions().set(option, value);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions ofTransform(@NonNull Transformation<Bitmap> transformation) {
        // The transformation is used for Bitmap results and for the bitmap-backed drawables Glide
        // decodes.
        return new GlideRequestOptions().transform(transformation);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions ofOverride(int size) {
        // One value sets both sides; for example, 200 asks for a 200 x 200 result.
        return new GlideRequestOptions().override(size);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions sharedCenterCrop() {
        if (centerCropOptions == null) {
            // Center crop fills the target and cuts off the overflow, while center inside below
            // only shrinks an image to fit and never enlarges it.
            centerCropOptions = new GlideRequestOptions().centerCrop().autoClone();
        }
        return centerCropOptions;
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions ofOverrideSize(int width, int height) {
        // Width and height are in pixels; for example, (320, 180) asks for a 16:9 thumbnail.
        return new GlideRequestOptions().override(width, height);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions sharedCenterInside() {
        if (centerInsideOptions == null) {
            centerInsideOptions = new GlideRequestOptions().centerInside().autoClone();
        }
        return centerInsideOptions;
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions ofPlaceholderRes(@DrawableRes int placeholderResId) {
        // The resource is shown while the load is in progress.
        return new GlideRequestOptions().placeholder(placeholderResId);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions ofPlaceholderDrawable(@Nullable Drawable drawable) {
        return new GlideRequestOptions().placeholder(drawable);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions sharedCircleCrop() {
        if (circleCropOptions == null) {
            // Circle crop cuts the largest centered circle from the image.
            circleCropOptions = new GlideRequestOptions().circleCrop().autoClone();
        }
        return circleCropOptions;
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions ofPriority(@NonNull Priority priority) {
        // Priority orders this request against others waiting to load; for example, HIGH runs
        // before NORMAL.
        return new GlideRequestOptions().priority(priority);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions ofDecode(@NonNull Class<?> resourceClass) {
        // resourceClass narrows which decoded type this request accepts.
        return new GlideRequestOptions().decode(resourceClass);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions ofSignature(@NonNull Key signature) {
        // The signature becomes part of the cache key, so changing it skips entries cached under
        // the old one.
        return new GlideRequestOptions().signature(signature);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions ofDiskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        // The strategy decides whether source data, transformed results, both or neither are
        // written to disk.
        return new GlideRequestOptions().diskCacheStrategy(strategy);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions ofSizeMultiplier(
            @FloatRange(from = 0, to = 1) float sizeMultiplier) {
        // For example, 0.5 loads at half the target's width and height.
        return new GlideRequestOptions().sizeMultiplier(sizeMultiplier);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions ofDownsample(@NonNull DownsampleStrategy strategy) {
        // Controls how far a large source is scaled down while it is decoded.
        return new GlideRequestOptions().downsample(strategy);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions ofSkipMemoryCache(boolean skipMemoryCache) {
        // true keeps this request from reading or writing the memory cache.
        return new GlideRequestOptions().skipMemoryCache(skipMemoryCache);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions ofEncodeFormat(@NonNull Bitmap.CompressFormat format) {
        // The format used when transformed bitmaps are written to the disk cache.
        return new GlideRequestOptions().encodeFormat(format);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions ofTimeout(@IntRange(from = 0) int value) {
        // The timeout is in milliseconds and applies to network fetches.
        return new GlideRequestOptions().timeout(value);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions ofEncodeQuality(@IntRange(from = 0, to = 100) int value) {
        // The quality for that compression, from 0 to 100, matters for lossy formats such as JPEG.
        return new GlideRequestOptions().encodeQuality(value);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions clone() {
        // Object.clone keeps the runtime class, so the cast cannot fail; the copy comes back
        // unlocked, with auto-clone off.
        return (GlideRequestOptions) super.clone();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions disallowHardwareConfig() {
        // Keeps decoded bitmaps out of hardware memory so their pixels can be read or drawn in
        // software.
        return (GlideRequestOptions) super.disallowHardwareConfig();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions priority(@NonNull Priority priority) {
        return (GlideRequestOptions) super.priority(priority);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions dontAnimate() {
        // Turns off the transition animation when the resource is shown.
        return (GlideRequestOptions) super.dontAnimate();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions decode(@NonNull Class<?> resourceClass) {
        return (GlideRequestOptions) super.decode(resourceClass);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions timeout(@IntRange(from = 0) int value) {
        return (GlideRequestOptions) super.timeout(value);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions downsample(@NonNull DownsampleStrategy strategy) {
        return (GlideRequestOptions) super.downsample(strategy);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions encodeFormat(@NonNull Bitmap.CompressFormat format) {
        return (GlideRequestOptions) super.encodeFormat(format);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions fitCenter() {
        // Fit center scales the whole image to fit inside the target and keeps its aspect ratio.
        return (GlideRequestOptions) super.fitCenter();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions centerInside() {
        return (GlideRequestOptions) super.centerInside();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions centerCrop() {
        return (GlideRequestOptions) super.centerCrop();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions optionalFitCenter() {
        // Optional variants apply only to resource types that have a matching transformation and
        // skip other types without failing.
        return (GlideRequestOptions) super.optionalFitCenter();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions optionalCenterInside() {
        return (GlideRequestOptions) super.optionalCenterInside();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions optionalCenterCrop() {
        return (GlideRequestOptions) super.optionalCenterCrop();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions optionalCircleCrop() {
        return (GlideRequestOptions) super.optionalCircleCrop();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions circleCrop() {
        return (GlideRequestOptions) super.circleCrop();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions format(@NonNull DecodeFormat format) {
        return (GlideRequestOptions) super.format(format);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions frame(@IntRange(from = 0) long value) {
        return (GlideRequestOptions) super.frame(value);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions signature(@NonNull Key signature) {
        return (GlideRequestOptions) super.signature(signature);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions skipMemoryCache(boolean skipMemoryCache) {
        return (GlideRequestOptions) super.skipMemoryCache(skipMemoryCache);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions encodeQuality(@IntRange(from = 0, to = 100) int value) {
        return (GlideRequestOptions) super.encodeQuality(value);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions error(@Nullable Drawable errorDrawable) {
        return (GlideRequestOptions) super.error(errorDrawable);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions autoClone() {
        // Locks this instance and makes later changes return a changed copy instead of altering
        // it.
        return (GlideRequestOptions) super.autoClone();
    }

    @Override
    @NonNull
    public GlideRequestOptions lock() {
        // Returns this same instance; after lock, setter calls on it throw unless auto-clone is
        // on.
        return (GlideRequestOptions) super.lock();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions override(int size) {
        return (GlideRequestOptions) super.override(size);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions override(int width, int height) {
        return (GlideRequestOptions) super.override(width, height);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions transform(@NonNull Transformation<Bitmap> transformation) {
        // Replaces earlier transformations for the same resource types rather than adding to them.
        return (GlideRequestOptions) super.transform(transformation);
    }

    @Override
    @SafeVarargs
    @NonNull
    @CheckResult
    public final GlideRequestOptions transform(@NonNull Transformation<Bitmap>... transformations) {
        // Java allows SafeVarargs on an instance method only when it is final or private, hence
        // final here; the transformations run in the order given.
        return (GlideRequestOptions) super.transform(transformations);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions dontTransform() {
        return (GlideRequestOptions) super.dontTransform();
    }

    @Override
    @NonNull
    @CheckResult
    public <Y> GlideRequestOptions transform(@NonNull Class<Y> resourceClass,
                                             @NonNull Transformation<Y> transformation) {
        // Targets one resource class, such as GifDrawable, instead of every bitmap-backed type.
        return (GlideRequestOptions) super.transform(resourceClass, transformation);
    }

    @Override
    @Deprecated
    @SafeVarargs
    @NonNull
    @CheckResult
    public final GlideRequestOptions transforms(@NonNull Transformation<Bitmap>... transformations) {
        // Deprecated in the parent class; the varargs transform above does the same job.
        return (GlideRequestOptions) super.transforms(transformations);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions optionalTransform(@NonNull Transformation<Bitmap> transformation) {
        return (GlideRequestOptions) super.optionalTransform(transformation);
    }

    @Override
    @NonNull
    @CheckResult
    public <Y> GlideRequestOptions optionalTransform(@NonNull Class<Y> resourceClass,
                                                     @NonNull Transformation<Y> transformation) {
        return (GlideRequestOptions) super.optionalTransform(resourceClass, transformation);
    }

    @Override
    @NonNull
    @CheckResult
    public <Y> GlideRequestOptions set(@NonNull Option<Y> option, @NonNull Y value) {
        return (GlideRequestOptions) super.set(option, value);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        return (GlideRequestOptions) super.diskCacheStrategy(strategy);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions sizeMultiplier(
            @FloatRange(from = 0, to = 1) float sizeMultiplier) {
        return (GlideRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions theme(@Nullable Resources.Theme theme) {
        // The theme used to resolve drawable resources such as placeholders.
        return (GlideRequestOptions) super.theme(theme);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions onlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
        // true makes the load fail when the image is not already cached rather than fetching it.
        return (GlideRequestOptions) super.onlyRetrieveFromCache(onlyRetrieveFromCache);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions useUnlimitedSourceGeneratorsPool(boolean flag) {
        return (GlideRequestOptions) super.useUnlimitedSourceGeneratorsPool(flag);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions useAnimationPool(boolean flag) {
        return (GlideRequestOptions) super.useAnimationPool(flag);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions apply(@NonNull BaseRequestOptions<?> o) {
        // Copies the fields set on o onto this instance, and o's values win where both are set.
        return (GlideRequestOptions) super.apply(o);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions placeholder(@Nullable Drawable drawable) {
        return (GlideRequestOptions) super.placeholder(drawable);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions placeholder(@DrawableRes int resourceId) {
        return (GlideRequestOptions) super.placeholder(resourceId);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions fallback(@DrawableRes int resourceId) {
        // A fallback is shown when the source is null, while error covers a load that fails.
        return (GlideRequestOptions) super.fallback(resourceId);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions fallback(@Nullable Drawable drawable) {
        return (GlideRequestOptions) super.fallback(drawable);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions error(@DrawableRes int resourceId) {
        return (GlideRequestOptions) super.error(resourceId);
    }


}
