/*
 * Holds one inflated root view as a ViewBinding; bind wraps whatever view it receives without
 * searching for children, and getRoot later returns exactly the view passed to bind.
 */
package com.base.framework.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * ViewBinding for this layout; it binds the root alone.
 */
public final class ViewCommonLoadmoreBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    private ViewCommonLoadmoreBinding(@NonNull View rootView) {
        this.rootView = rootView;
    }

    @NonNull
    public static ViewCommonLoadmoreBinding bind(@NonNull View rootView) {
        return new ViewCommonLoadmoreBinding(rootView);
    }

    @NonNull
    @Override
    public View getRoot() {
        return rootView;
    }
}
