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

/**
 * Each override calls the RequestBuilder method and casts the result back, so chained calls keep
 * the GlideRequest type. A cast fails with ClassCastException if the parent ever returns a builder
 * of another class.
 */
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
    /**
     * transcodeClass fixes the resource type this request produces; all arguments go to
     * RequestBuilder unchanged.
     */
    public GlideRequest(@NonNull Glide glide, @NonNull RequestManager requestManager, @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public GlideRequest m0(RequestListener listener) {
        return (GlideRequest) super.m0(listener);
    }

    @Override
    public GlideRequest apply(BaseRequestOptions options) {
        return (GlideRequest) super.apply(options);
    }

    @Override
    public GlideRequest c() {
        return (GlideRequest) super.c();
    }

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
    public GlideRequest i(@DrawableRes int i) {
        return (GlideRequest) super.i(i);
    }

    @Override
    public GlideRequest j(@DrawableRes int i) {
        return (GlideRequest) super.j(i);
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
    public GlideRequest Q() {
        return (GlideRequest) super.Q();
    }

    @Override
    public GlideRequest R() {
        return (GlideRequest) super.R();
    }

    @Override
    public GlideRequest S() {
        return (GlideRequest) super.S();
    }

    @Override
    public GlideRequest T() {
        return (GlideRequest) super.T();
    }

    @Override
    public GlideRequest override(int i, int i1) {
        return (GlideRequest) super.override(i, i1);
    }

    @Override
    public GlideRequest X(int i) {
        return (GlideRequest) super.X(i);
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
    public GlideRequest e0(float f) {
        return (GlideRequest) super.e0(f);
    }

    @Override
    public GlideRequest f0(boolean z) {
        return (GlideRequest) super.f0(z);
    }

    @Override
    public GlideRequest g0(Transformation transformation) {
        return (GlideRequest) super.g0(transformation);
    }

    @Override
    public GlideRequest k0(Transformation... transformationArr) {
        return (GlideRequest) super.k0(transformationArr);
    }

    @Override
    public GlideRequest l0(boolean z) {
        return (GlideRequest) super.l0(z);
    }
}
