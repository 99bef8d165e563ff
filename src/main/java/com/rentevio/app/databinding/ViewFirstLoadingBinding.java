/*
 * View binding for view_first_loading: bind finds the lockRefresh ProgressBar below the given root
 * and stores it with the FrameLayout root, and both inflate overloads go through bind. The private
 * constructor leaves bind as the only way to get an instance.
 */
package com.rentevio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.rentevio.app.R;

/**
 * Binds view_first_loading.xml: the FrameLayout root and lockRefresh.
 */
public final class ViewFirstLoadingBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final ProgressBar lockRefresh;

  private ViewFirstLoadingBinding(@NonNull FrameLayout rootView,
      @NonNull ProgressBar lockRefresh) {
    this.rootView = rootView;
    this.lockRefresh = lockRefresh;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewFirstLoadingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewFirstLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is created unattached and added to the parent only when asked, so the binding
    // always wraps the inflated root, not the parent.
    View root = inflater.inflate(R.layout.view_first_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewFirstLoadingBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; its id goes into the exception message.
    int id;
    missingId: {
      id = R.id.lockRefresh;
      ProgressBar lockRefresh = ViewBindings.findChildViewById(rootView, id);
      if (lockRefresh == null) {
        break missingId;
      }

      return new ViewFirstLoadingBinding((FrameLayout) rootView, lockRefresh);
    }
    // The exception text carries the resource name, not the raw integer id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
