package com.base.framework.expand.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

/**
 * RequestManager whose builders are GlideRequest instances. The casts in asBitmap, asDrawable and load hold only
 * while the parent builds its requests through as().
 */
public class GlideRequests extends RequestManager {
    public GlideRequests(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
                  @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    /**
     * Wraps options that are not GlideOptions before applying them.
     */
    @Override
    public void setRequestOptions(@NonNull RequestOptions requestOptions) {
        // Stored defaults are always a GlideOptions. Plain options are merged into a new
        // GlideOptions instead of being stored as given.
        if (requestOptions instanceof GlideOptions) {
            super.setRequestOptions(requestOptions);
        } else {
            super.setRequestOptions(new GlideOptions().apply(requestOptions));
        }
    }

    @Override
    public GlideRequest as(Class resourceClass) {
        return new GlideRequest(
                this.glide,
                this,
                resourceClass,
                this.context
        );
    }


    @Override
    public GlideRequest asBitmap() {
        return (GlideRequest) super.asBitmap();
    }


    @Override
    public GlideRequest asDrawable() {
        return (GlideRequest) super.asDrawable();
    }


    @Override
    public GlideRequest load(String model) {
        return (GlideRequest) super.load(model);
    }
}
