/*
 * Binds the loading dialog: a CornerFrameLayout root holding one ProgressBar at lock_refresh.
 * inflate inflates dialog_loading and passes the result to bind, which returns a binding or throws
 * if the progress bar is absent.
 */
package com.rentevio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.base.corner.CornerFrameLayout;
import com.rentevio.app.R;

public final class DialogLoadingBinding implements ViewBinding {
  @NonNull
  public final CornerFrameLayout rootView;

  /**
   * The only child looked up; its absence makes bind throw with a message ending in
   * id/lock_refresh.
   */
  @NonNull
  public final ProgressBar lockRefresh;

  public DialogLoadingBinding(@NonNull CornerFrameLayout rootView,
      @NonNull ProgressBar lockRefresh) {
    this.rootView = rootView;
    this.lockRefresh = lockRefresh;
  }

  @Override
  @NonNull
  public CornerFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogLoadingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Kept unattached during inflation so bind gets the root itself; parent may be null unless
    // attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLoadingBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; its id goes into the exception message.
    int id;
    missingId: {
      id = R.id.lock_refresh;
      ProgressBar lockRefresh = ViewBindings.findChildViewById(rootView, id);
      if (lockRefresh == null) {
        break missingId;
      }

      // The root must be a CornerFrameLayout or this cast throws ClassCastException.
      return new DialogLoadingBinding((CornerFrameLayout) rootView, lockRefresh);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
