/*
 * Binds the main screen: a FrameLayout root containing a FrameLayout for content and a TabNavView.
 * bind resolves R.id.content and then R.id.main_nav, returning the binding only when both exist
 * and throwing a NullPointerException for the first absent id.
 */
package com.rentevio.app.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.base.framework.view.TabNavView;
import com.rentevio.app.R;

public final class ActivityMainBinding implements ViewBinding {
    @NonNull
    public final FrameLayout rootLayout;

    /**
     * FrameLayout looked up from R.id.content.
     */
    @NonNull
    public final FrameLayout contentContainer;

    /**
     * TabNavView from R.id.main_nav; the declared type is enforced by the implicit cast in bind.
     */
    @NonNull
    public final TabNavView mainNav;

    public ActivityMainBinding(@NonNull FrameLayout rootLayout,
            @NonNull FrameLayout contentContainer,
            @NonNull TabNavView mainNav) {
        this.rootLayout = rootLayout;
        this.contentContainer = contentContainer;
        this.mainNav = mainNav;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static ActivityMainBinding bind(@NonNull View rootView) {
        int missingId;
        FrameLayout contentContainer = ViewBindings.findChildViewById(rootView, R.id.content);
        if (contentContainer == null) {
            missingId = R.id.content;
        } else {
            TabNavView mainNav = ViewBindings.findChildViewById(rootView, R.id.main_nav);
            if (mainNav != null) {
                return new ActivityMainBinding((FrameLayout) rootView, contentContainer, mainNav);
            }
            // Example: content found, main_nav absent, so missingId = R.id.main_nav.
            missingId = R.id.main_nav;
        }
        String missingResource = rootView.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(missingResource));
    }
}
