/*
 * Gives a ViewBinding over a layout root that the caller has already inflated: the static bind
 * call is the only way to build one, and getRoot returns that same view unchanged.
 */
package com.base.framework.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * ViewBinding for this layout; it binds the root alone.
 */
public final class ViewBundleRecycleviewBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    private ViewBundleRecycleviewBinding(@NonNull View rootView) {
        this.rootView = rootView;
    }

    @NonNull
    public static ViewBundleRecycleviewBinding bind(@NonNull View rootView) {
        return new ViewBundleRecycleviewBinding(rootView);
    }

    @NonNull
    @Override
    public View getRoot() {
        return rootView;
    }
}
