/*
 * Wraps an already inflated layout root in a ViewBinding; bind stores the given view through the
 * private constructor and getRoot hands it back, with no child views looked up or checked.
 */
package com.base.framework.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * ViewBinding for this layout; it binds the root alone.
 */
public final class BaseActivityToobarBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    private BaseActivityToobarBinding(@NonNull View rootView) {
        this.rootView = rootView;
    }

    @NonNull
    public static BaseActivityToobarBinding bind(@NonNull View rootView) {
        return new BaseActivityToobarBinding(rootView);
    }

    @NonNull
    @Override
    public View getRoot() {
        return rootView;
    }
}
