/*
 * Wraps the FrameLayout root of header_dash with no child lookups; inflate inflates the layout and
 * passes it to bind.
 */
package com.rentevio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.rentevio.app.R;

/**
 * Holds the FrameLayout root of R.layout.header_dash.
 */
public final class HeaderDashBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  /**
   * Public, so a caller may wrap a root directly without going through bind's null check.
   */
  public HeaderDashBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HeaderDashBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HeaderDashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Kept unattached so bind gets the root; parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.header_dash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HeaderDashBinding bind(@NonNull View rootView) {
    // A null root throws NullPointerException with the message rootView before the cast is tried.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    return new HeaderDashBinding((FrameLayout) rootView);
  }
}
