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
 * Every override only narrows the return type. It calls the same method on RequestOptions and
 * casts the result to GlideOptions, so a chain of calls keeps the subtype. Each cast holds only
 * while the parent returns an object whose runtime class is GlideOptions; otherwise it throws
 * ClassCastException. A method added here must follow the same pattern, or any chain passing
 * through it falls back to RequestOptions.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {
    @NonNull
    @Override
    public GlideOptions T() {
        return (GlideOptions) super.T();
    }

    @NonNull
    @Override
    public GlideOptions W(int width, int height) {
        return (GlideOptions) super.W(width, height);
    }

    @NonNull
    @Override
    public GlideOptions X(int resourceId) {
        return (GlideOptions) super.X(resourceId);
    }

    @NonNull
    @Override
    public GlideOptions Y(Priority priority) {
        return (GlideOptions) super.Y(priority);
    }

    @NonNull
    @Override
    public <Y> GlideOptions c0(Option<Y> option, Y value) {
        return (GlideOptions) super.c0(option, value);
    }

    @NonNull
    @Override
    public GlideOptions d0(Key key) {
        return (GlideOptions) super.d0(key);
    }

    @NonNull
    @Override
    public GlideOptions e0(float sizeMultiplier) {
        return (GlideOptions) super.e0(sizeMultiplier);
    }

    @NonNull
    @Override
    public GlideOptions f0(boolean skipMemoryCache) {
        return (GlideOptions) super.f0(skipMemoryCache);
    }

    @NonNull
    @Override
    public GlideOptions g0(Transformation<Bitmap> transformation) {
        return (GlideOptions) super.g0(transformation);
    }

    @NonNull
    @Override
    public GlideOptions l0(boolean isTransformationRequired) {
        return (GlideOptions) super.l0(isTransformationRequired);
    }

    @NonNull
    @Override
    public GlideOptions a(BaseRequestOptions<?> o) {
        return (GlideOptions) super.a(o);
    }

    @NonNull
    @Override
    public GlideOptions b() {
        return (GlideOptions) super.b();
    }

    /**
     * Unlike the other overrides, this one is not marked NonNull. The cast relies on the parent
     * clone keeping the runtime class, as Object.clone does.
     */
    @Override
    public GlideOptions clone() {
        return (GlideOptions) super.clone();
    }

    @NonNull
    @Override
    public GlideOptions f(Class<?> resourceClass) {
        return (GlideOptions) super.f(resourceClass);
    }

    @NonNull
    @Override
    public GlideOptions g(DiskCacheStrategy diskCacheStrategy) {
        return (GlideOptions) super.g(diskCacheStrategy);
    }

    @NonNull
    @Override
    public GlideOptions h(DownsampleStrategy strategy) {
        return (GlideOptions) super.h(strategy);
    }

    @NonNull
    @Override
    public GlideOptions i(int value) {
        return (GlideOptions) super.i(value);
    }

    @NonNull
    @Override
    public GlideOptions j(int value) {
        return (GlideOptions) super.j(value);
    }

    @NonNull
    @Override
    public GlideOptions Q() {
        return (GlideOptions) super.Q();
    }

    @NonNull
    @Override
    public GlideOptions R() {
        return (GlideOptions) super.R();
    }

    @NonNull
    @Override
    public GlideOptions S() {
        return (GlideOptions) super.S();
    }
}
