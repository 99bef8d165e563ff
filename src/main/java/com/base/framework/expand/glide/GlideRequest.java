/*
 * Extends Glide's RequestBuilder so that each overridden option call returns GlideRequest instead
 * of the parent builder type, which lets callers keep chaining after any of them. Each override
 * forwards to the same parent method and casts the result. The cast relies on the parent returning
 * either this builder or a copy made through clone, and both keep this runtime class.
 * GlideRequests.as creates these builders, passing the Glide instance, itself as request manager,
 * the target resource class and its context.
 */
package com.base.framework.expand.glide;

import android.content.Context;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
    /**
     * The transcode class fixes what type the finished request delivers, such as a Bitmap when the
     * builder comes from asBitmap.
     */
    public GlideRequest(@NonNull Glide glide, @NonNull RequestManager requestManager, @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public GlideRequest addListener(RequestListener listener) {
        return (GlideRequest) super.addListener(listener);
    }

    @Override
    public GlideRequest apply(BaseRequestOptions options) {
        return (GlideRequest) super.apply(options);
    }

    @Override
    public GlideRequest centerCrop() {
        return (GlideRequest) super.centerCrop();
    }

    /**
     * Returns a copy whose options can change without touching this builder; the parent's clone
     * makes the copy, so it is still a GlideRequest.
     */
    @Override
    public GlideRequest clone() {
        return (GlideRequest) super.clone();
    }

    @Override
    public GlideRequest decode(Class cls) {
        return (GlideRequest) super.decode(cls);
    }

    @Override
    public GlideRequest diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        return (GlideRequest) super.diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    public GlideRequest downsample(DownsampleStrategy downsampleStrategy) {
        return (GlideRequest) super.downsample(downsampleStrategy);
    }

    @Override
    public GlideRequest error(@DrawableRes int i) {
        // The drawable resource is shown when loading fails.
        return (GlideRequest) super.error(i);
    }

    @Override
    public GlideRequest fallback(@DrawableRes int i) {
        // The drawable resource is shown when the model passed to load is null.
        return (GlideRequest) super.fallback(i);
    }

    @Override
    public GlideRequest load(@Nullable Object obj) {
        return (GlideRequest) super.load(obj);
    }

    @Override
    public GlideRequest load(@Nullable String str) {
        return (GlideRequest) super.load(str);
    }

    @Override
    public GlideRequest optionalCenterCrop() {
        return (GlideRequest) super.optionalCenterCrop();
    }

    @Override
    public GlideRequest optionalCenterInside() {
        return (GlideRequest) super.optionalCenterInside();
    }

    @Override
    public GlideRequest optionalCircleCrop() {
        return (GlideRequest) super.optionalCircleCrop();
    }

    @Override
    public GlideRequest optionalFitCenter() {
        return (GlideRequest) super.optionalFitCenter();
    }

    /**
     * Width and height are in pixels and replace the size Glide would otherwise take from the
     * target view.
     */
    @Override
    public GlideRequest override(int i, int i1) {
        return (GlideRequest) super.override(i, i1);
    }

    @Override
    public GlideRequest placeholder(int i) {
        return (GlideRequest) super.placeholder(i);
    }

    @Override
    public GlideRequest priority(@NonNull Priority priority) {
        return (GlideRequest) super.priority(priority);
    }

    @Override
    public <Y> GlideRequest set(Option<Y> option, Y y) {
        return (GlideRequest) super.set(option, y);
    }

    @Override
    public GlideRequest signature(Key key) {
        return (GlideRequest) super.signature(key);
    }

    @Override
    public GlideRequest sizeMultiplier(float f) {
        // The multiplier scales the target size; Glide accepts only values from 0 to 1.
        return (GlideRequest) super.sizeMultiplier(f);
    }

    @Override
    public GlideRequest skipMemoryCache(boolean z) {
        // Passing true skips only the memory cache; disk caching still follows diskCacheStrategy.
        return (GlideRequest) super.skipMemoryCache(z);
    }

    @Override
    public GlideRequest transform(Transformation transformation) {
        return (GlideRequest) super.transform(transformation);
    }

    @Override
    public GlideRequest transform(Transformation... transformationArr) {
        return (GlideRequest) super.transform(transformationArr);
    }

    @Override
    public GlideRequest useAnimationPool(boolean z) {
        return (GlideRequest) super.useAnimationPool(z);
    }
}
