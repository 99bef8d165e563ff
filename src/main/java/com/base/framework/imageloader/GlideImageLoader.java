/*
 * Loads a URL into an ImageView with Glide, and skips the request when the view's context is null
 * or a destroyed Activity, directly or behind wrappers. One shared instance is held by the nested
 * holder class and returned by getInstance. The constructor that takes a BaseImageLoader ignores
 * its argument.
 */
package com.base.framework.imageloader;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class GlideImageLoader implements IImageLoader {

    public GlideImageLoader(BaseImageLoader baseImageLoader) {
        this();
    }

    public GlideImageLoader() {
    }

    public static GlideImageLoader getInstance() {
        return SingletonHolder.getInstance();
    }

    @Override
    public void load(ImageView iv, String url) {
        if (!isContextValid(iv.getContext())) return;
        Glide.with(iv.getContext()).load(url).into(iv);
    }

    public static class SingletonHolder {
        public static final GlideImageLoader instance = new GlideImageLoader(null);

        public static GlideImageLoader getInstance() {
            return instance;
        }
    }

    /**
     * Checks recursively: an Activity is tested with isDestroyed, and any ContextWrapper, an
     * Activity included, is then judged by its base context. A null anywhere in the chain gives
     * false.
     */
    public final boolean isContextValid(Context context) {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isDestroyed()) {
                return false;
            }
        }
        if (context instanceof ContextWrapper) {
            ContextWrapper wrapper = (ContextWrapper) context;
            return isContextValid(wrapper.getBaseContext());
        }

        return true;
    }

}
