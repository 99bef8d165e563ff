/*
 * Binds a layout by keeping only its root view: bind calls the private constructor with the given
 * view, and getRoot later returns it, so no child references exist.
 */
package com.base.framework.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * ViewBinding for this layout; it binds the root alone.
 */
public final class ViewToolbarBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    private ViewToolbarBinding(@NonNull View rootView) {
        this.rootView = rootView;
    }

    @NonNull
    public static ViewToolbarBinding bind(@NonNull View rootView) {
        return new ViewToolbarBinding(rootView);
    }

    @NonNull
    @Override
    public View getRoot() {
        return rootView;
    }
}
