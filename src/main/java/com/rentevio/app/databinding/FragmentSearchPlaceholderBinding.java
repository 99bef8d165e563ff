/*
 * Wraps the FrameLayout root of fragment_search_placeholder, which has no bound children. inflate
 * inflates the layout and calls bind, which only casts the root.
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
 * Binds fragment_search_placeholder.xml: the FrameLayout root and no child views.
 */
public final class FragmentSearchPlaceholderBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  private FragmentSearchPlaceholderBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSearchPlaceholderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSearchPlaceholderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the root itself reaches bind; parent must be non-null if
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_search_placeholder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSearchPlaceholderBinding bind(@NonNull View rootView) {
    // No lookups take place; the only failure is ClassCastException for a root that is not a
    // FrameLayout.
    return new FragmentSearchPlaceholderBinding((FrameLayout) rootView);
  }
}
