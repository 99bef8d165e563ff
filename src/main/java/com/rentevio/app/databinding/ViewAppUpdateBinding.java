/*
 * View binding for view_app_update: inflate produces the views, and bind finds the four children
 * by id below the root and keeps them in public final fields next to the CornerLinearLayout root.
 * The public constructor also lets callers build an instance from views they already hold, without
 * bind's checks.
 */
package com.rentevio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.base.corner.CornerLinearLayout;
import com.rentevio.app.R;

/**
 * Update prompt of R.layout.view_app_update: version, release text, update button and progress.
 */
public final class ViewAppUpdateBinding implements ViewBinding {
  @NonNull
  public final CornerLinearLayout rootView;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final TextView text;

  @NonNull
  public final TextView update;

  @NonNull
  public final TextView version;

  public ViewAppUpdateBinding(@NonNull CornerLinearLayout rootView, @NonNull ProgressBar progress,
      @NonNull TextView text, @NonNull TextView update, @NonNull TextView version) {
    this.rootView = rootView;
    this.progress = progress;
    this.text = text;
    this.update = update;
    this.version = version;
  }

  @Override
  @NonNull
  public CornerLinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewAppUpdateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewAppUpdateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is handled here, not by the inflater, so the binding is still made over the
    // inflated root.
    View root = inflater.inflate(R.layout.view_app_update, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewAppUpdateBinding bind(@NonNull View rootView) {
    // id always holds the id being looked up, so after a break it names the first missing view.
    // With text and version both absent, the message names text because text is searched first.
    int id;
    missingId: {
      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      id = R.id.update;
      TextView update = ViewBindings.findChildViewById(rootView, id);
      if (update == null) {
        break missingId;
      }

      id = R.id.version;
      TextView version = ViewBindings.findChildViewById(rootView, id);
      if (version == null) {
        break missingId;
      }

      // The cast throws ClassCastException when bind gets a root that is not a CornerLinearLayout.
      return new ViewAppUpdateBinding((CornerLinearLayout) rootView, progress, text, update,
          version);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
