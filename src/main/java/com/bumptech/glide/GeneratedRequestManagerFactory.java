/*
 * Supplies Glide with request managers built as GlideRequests from the same glide, lifecycle, tree
 * node and context that Glide passes in.
 */
package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.base.framework.expand.glide.GlideRequests;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;

/**
 * Generated-API companion of GeneratedAppGlideModuleImpl: request managers are GlideRequests, as
 * GlideApp.with expects.
 */
final class GeneratedRequestManagerFactory implements RequestManagerRetriever.RequestManagerFactory {
    @NonNull
    @Override
    public RequestManager build(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
                                @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        // GlideRequests is returned as a plain RequestManager, so GlideApp.with can cast it back.
        return new GlideRequests(glide, lifecycle, treeNode, context);
    }
}
