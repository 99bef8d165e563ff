/*
 * Returns Glide's fragment-scoped request manager, cast to GlideRequests.
 */
package com.base.framework.expand.glide;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

public final class GlideApp {

    public static GlideRequests with(Fragment fragment) {
        return (GlideRequests) Glide.with(fragment);
    }

}
