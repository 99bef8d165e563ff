/*
 * Clears the ImageView for a null or empty URL; otherwise delegates to the replaceable static
 * loader, Glide by default.
 */
package com.base.framework.imageloader;

import android.text.TextUtils;
import android.widget.ImageView;

public class ImageLoader {
    public static IImageLoader loader = GlideImageLoader.getInstance();

    public static void load(ImageView iv, String url) {
        if (TextUtils.isEmpty(url)) iv.setImageBitmap(null);
        else loader.load(iv, url);
    }
}
