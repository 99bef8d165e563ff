/*
 * Gives callers typed access to the splash layout's FrameLayout named adContainer. Both inflate
 * overloads feed the inflated root into bind, which needs only that one view and throws
 * NullPointerException naming R.id.ad_container when it is absent.
 */
package com.rentevio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.rentevio.app.R;

/**
 * Holds the FrameLayout root of R.layout.activity_splash and its ad container.
 */
public final class ActivitySplashBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  /**
   * FrameLayout found under R.id.ad_container.
   */
  @NonNull
  public final FrameLayout adContainer;

  public ActivitySplashBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout adContainer) {
    this.rootView = rootView;
    this.adContainer = adContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false: a given parent only shapes layout params, and attachment is left to
    // the explicit addView.
    View root = inflater.inflate(R.layout.activity_splash, parent, false);
    // When true, parent must not be null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySplashBinding bind(@NonNull View rootView) {
    FrameLayout adContainer = ViewBindings.findChildViewById(rootView, R.id.ad_container);
    if (adContainer == null) {
      String missingId = rootView.getResources().getResourceName(R.id.ad_container);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // rootView must itself be a FrameLayout; otherwise the cast throws ClassCastException.
    return new ActivitySplashBinding((FrameLayout) rootView, adContainer);
  }
}
