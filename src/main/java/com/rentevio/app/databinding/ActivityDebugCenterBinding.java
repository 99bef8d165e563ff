/*
 * Binds the debug center screen, whose root is a ScrollView holding a LinearLayout named
 * debugContainer. Only bind creates it from an already inflated root; no inflate helper is offered
 * here.
 */
package com.rentevio.app.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.rentevio.app.R;

public final class ActivityDebugCenterBinding implements ViewBinding {
    @NonNull
    public final ScrollView scrollView;

    @NonNull
    public final LinearLayout debugContainer;

    public ActivityDebugCenterBinding(@NonNull ScrollView scrollView, @NonNull LinearLayout debugContainer) {
        this.scrollView = scrollView;
        this.debugContainer = debugContainer;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return scrollView;
    }

    @NonNull
    public static ActivityDebugCenterBinding bind(@NonNull View rootView) {
        // A single required lookup, so the error path sits inline instead of using a label or
        // nested branches.
        LinearLayout debugContainer = ViewBindings.findChildViewById(rootView, R.id.debugContainer);
        if (debugContainer == null) {
            String missingId = rootView.getResources().getResourceName(R.id.debugContainer);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        // Casting rootView assumes the layout root is a ScrollView; the field scrollView is that
        // same root object.
        return new ActivityDebugCenterBinding((ScrollView) rootView, debugContainer);
    }
}
