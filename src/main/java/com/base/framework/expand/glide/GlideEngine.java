/*
 * Implements the picture selector's ImageEngine by forwarding each load, pause and resume call to
 * Glide. Each ImageEngine method first checks the context with
 * ActivityCompatHelper.assertValidRequest and returns silently if the check fails, so no Glide
 * request is started. The class holds no state, and one shared instance is reachable through
 * getInstance.
 */
package com.base.framework.expand.glide;

import android.content.Context;
import android.widget.ImageView;

import com.base.framework.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.utils.ActivityCompatHelper;

/**
 * @describe 图片加载引擎
 */

public class GlideEngine implements ImageEngine {

    public GlideEngine() {
    }

    /**
     * Holder idiom: INSTANCE is built when this nested class is first initialized, such as on the
     * first getInstance call, and JVM class initialization makes that creation thread-safe.
     */
    public static final class InstanceHolder {
        public static final GlideEngine INSTANCE = new GlideEngine();
    }

    public static GlideEngine getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        Glide.with(context).load(url).into(imageView);
    }

    @Override
    public void resumeRequests(Context context) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        Glide.with(context).resumeRequests();
    }

    @Override
    public void pauseRequests(Context context) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        Glide.with(context).pauseRequests();
    }

    @Override
    public void loadAlbumCover(Context context, String url, ImageView imageView) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        // Decodes as a bitmap at 180x180, which sizeMultiplier 0.5 halves to about 90x90, then
        // center-crops and rounds the corners with an 8-pixel radius.
        Glide.with(context)
                .asBitmap()
                .load(url)
                .override(180, 180)
                .sizeMultiplier(0.5f)
                .transform(new CenterCrop(), new RoundedCorners(8))
                .placeholder(R.drawable.ps_image_placeholder)
                .into(imageView);

    }

    @Override
    public void loadImage(Context context, ImageView imageView, String url, int width, int height) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        // The caller's width and height replace the view's measured size as the decode target.
        Glide.with(context).load(url).override(width, height).into(imageView);
    }

    /**
     * 加载200x200居中裁剪的图片，带占位图
     *
     * @param context   上下文
     * @param url       资源url
     * @param imageView 图片承载控件
     */
    @Override
    public void loadGridImage(Context context, String url, ImageView imageView) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        // Unlike loadImage, this shows the placeholder drawable while the request runs.
        Glide.with(context)
                .load(url)
                .override(200, 200)
                .centerCrop()
                .placeholder(R.drawable.ps_image_placeholder)
                .into(imageView);
    }
}
