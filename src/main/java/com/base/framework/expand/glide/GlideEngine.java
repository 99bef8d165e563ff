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

    /**
     * The constructor is public, so getInstance supplies one shared engine but does not stop other
     * instances being created.
     */
    public GlideEngine() {
    }

    /**
     * Java class initialization creates INSTANCE only on the first getInstance call, and creates
     * it once even if several threads make that first call together.
     */
    public static final class InstanceHolder {
        public static final GlideEngine INSTANCE = new GlideEngine();
    }

    public static GlideEngine getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public void a(Context context, String url, ImageView imageView) {
        // Every method here starts with this check on the context and does nothing when the check
        // fails.
        if (!ActivityCompatHelper.a(context)) {
            return;
        }
        Glide.t(context).r(url).x0(imageView);
    }

    @Override
    public void b(Context context) {
        if (!ActivityCompatHelper.a(context)) {
            return;
        }
        Glide.t(context).v();
    }

    @Override
    public void c(Context context) {
        if (!ActivityCompatHelper.a(context)) {
            return;
        }
        Glide.t(context).u();
    }

    @Override
    public void d(Context context, String url, ImageView imageView) {
        if (!ActivityCompatHelper.a(context)) {
            return;
        }
        // The values are fixed: 180 by 180, a 0.5f multiplier, and RoundedCorners with a radius of
        // 8 pixels applied next to CenterCrop.
        Glide.t(context)
                .g()
                .A0(url)
                .W(180, 180)
                .e0(0.5f)
                .k0(new CenterCrop(), new RoundedCorners(8))
                .X(R.drawable.ps_image_placeholder)
                .x0(imageView);

    }

    @Override
    public void e(Context context, ImageView imageView, String url, int width, int height) {
        if (!ActivityCompatHelper.a(context)) {
            return;
        }
        // The caller's width and height are passed through unchanged; no check is made for zero or
        // negative values.
        Glide.t(context).r(url).W(width, height).x0(imageView);
    }

    /**
     * 加载200x200居中裁剪的图片，带占位图
     *
     * @param context   上下文
     * @param url       资源url
     * @param imageView 图片承载控件
     */
    @Override
    public void f(Context context, String url, ImageView imageView) {
        if (!ActivityCompatHelper.a(context)) {
            return;
        }
        Glide.t(context)
                .r(url)
                .W(200, 200)
                .c()
                .X(R.drawable.ps_image_placeholder)
                .x0(imageView);
    }
}
