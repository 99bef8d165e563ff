/*
 * Contract for loading an image from a URL into an ImageView.
 */
package com.base.framework.imageloader;

import android.widget.ImageView;

public interface IImageLoader {
    void load(ImageView iv, String url);
}
