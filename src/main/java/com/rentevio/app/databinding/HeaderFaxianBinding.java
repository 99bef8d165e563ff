/*
 * Wraps the FrameLayout root of header_faxian; inflate inflates the layout and bind only casts the
 * root, with no child lookups.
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
 * Binds header_faxian.xml: the FrameLayout root and no child views.
 */
public final class HeaderFaxianBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  /**
   * Private, so instances come only from bind.
   */
  private HeaderFaxianBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HeaderFaxianBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HeaderFaxianBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so bind receives the root; attaching by hand needs a non-null parent.
    View root = inflater.inflate(R.layout.header_faxian, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HeaderFaxianBinding bind(@NonNull View rootView) {
    // A root that is not a FrameLayout throws ClassCastException here.
    return new HeaderFaxianBinding((FrameLayout) rootView);
  }
}
