/*
 * Narrows the return type of Glide's RequestOptions builder methods to GlideOptions, so chained
 * calls keep this type. Each override only delegates to the superclass and casts the result. The
 * casts rely on the superclass returning either this same object or a clone of it, and cloning
 * keeps the runtime class GlideOptions.
 */
package com.base.framework.expand.glide;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * Cloning goes through the superclass, which keeps the runtime class, so clone() and autoClone()
 * can cast their results back.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {
    @NonNull
    @Override
    public GlideOptions optionalFitCenter() {
        // Optional variants apply the transformation only where the resource type supports it, and
        // do not fail the load otherwise.
        return (GlideOptions) super.optionalFitCenter();
    }

    @NonNull
    @Override
    public GlideOptions override(int width, int height) {
        // Sets a fixed target size in pixels that is used instead of the view's size.
        return (GlideOptions) super.override(width, height);
    }

    @NonNull
    @Override
    public GlideOptions placeholder(int resourceId) {
        return (GlideOptions) super.placeholder(resourceId);
    }

    @NonNull
    @Override
    public GlideOptions priority(Priority priority) {
        return (GlideOptions) super.priority(priority);
    }

    @NonNull
    @Override
    public <Y> GlideOptions set(Option<Y> option, Y value) {
        // Stores a typed value under the Option key, which the decoders and encoders for this load
        // can read.
        return (GlideOptions) super.set(option, value);
    }

    @NonNull
    @Override
    public GlideOptions signature(Key key) {
        // The key becomes part of the cache key, so changing it makes cached results for the same
        // model miss.
        return (GlideOptions) super.signature(key);
    }

    @NonNull
    @Override
    public GlideOptions sizeMultiplier(float sizeMultiplier) {
        // Scales the target size: for example, a 200x200 target with 0.5 loads at about 100x100.
        // Glide rejects values outside 0 to 1.
        return (GlideOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @NonNull
    @Override
    public GlideOptions skipMemoryCache(boolean skipMemoryCache) {
        return (GlideOptions) super.skipMemoryCache(skipMemoryCache);
    }

    @NonNull
    @Override
    public GlideOptions transform(Transformation<Bitmap> transformation) {
        // Replaces earlier transformations with this bitmap transformation and marks it as
        // required.
        return (GlideOptions) super.transform(transformation);
    }

    @NonNull
    @Override
    public GlideOptions useAnimationPool(boolean isTransformationRequired) {
        return (GlideOptions) super.useAnimationPool(isTransformationRequired);
    }

    @NonNull
    @Override
    public GlideOptions apply(BaseRequestOptions<?> o) {
        return (GlideOptions) super.apply(o);
    }

    /**
     * After autoClone, later builder calls work on a copy, so a shared options object is left
     * unchanged.
     */
    @NonNull
    @Override
    public GlideOptions autoClone() {
        return (GlideOptions) super.autoClone();
    }

    @Override
    public GlideOptions clone() {
        return (GlideOptions) super.clone();
    }

    @NonNull
    @Override
    public GlideOptions decode(Class<?> resourceClass) {
        return (GlideOptions) super.decode(resourceClass);
    }

    @NonNull
    @Override
    public GlideOptions diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        return (GlideOptions) super.diskCacheStrategy(diskCacheStrategy);
    }

    @NonNull
    @Override
    public GlideOptions downsample(DownsampleStrategy strategy) {
        return (GlideOptions) super.downsample(strategy);
    }

    @NonNull
    @Override
    public GlideOptions error(int value) {
        // The error drawable shows when the load fails, while fallback below shows when the model
        // is null.
        return (GlideOptions) super.error(value);
    }

    @NonNull
    @Override
    public GlideOptions fallback(int value) {
        return (GlideOptions) super.fallback(value);
    }

    @NonNull
    @Override
    public GlideOptions optionalCenterCrop() {
        return (GlideOptions) super.optionalCenterCrop();
    }

    @NonNull
    @Override
    public GlideOptions optionalCenterInside() {
        return (GlideOptions) super.optionalCenterInside();
    }

    @NonNull
    @Override
    public GlideOptions optionalCircleCrop() {
        return (GlideOptions) super.optionalCircleCrop();
    }
}
