/*
 * View binding for header_topic: inflate turns the layout into views and hands the root to bind,
 * which looks up the search TextView below it and wraps both in an instance. The constructor is
 * private, so every instance comes out of bind with its views already found.
 */
package com.rentevio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.rentevio.app.R;

/**
 * Binds header_topic.xml: the FrameLayout root and search.
 */
public final class HeaderTopicBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final TextView search;

  private HeaderTopicBinding(@NonNull FrameLayout rootView,
      @NonNull TextView search) {
    this.rootView = rootView;
    this.search = search;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HeaderTopicBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching: the root comes back detached, for the caller to add.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HeaderTopicBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so it can supply the root's layout params; adding the root by hand
    // keeps the result built on the root rather than on the parent.
    View root = inflater.inflate(R.layout.header_topic, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HeaderTopicBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; its id goes into the exception message.
    int id;
    missingId: {
      id = R.id.search;
      TextView search = ViewBindings.findChildViewById(rootView, id);
      if (search == null) {
        break missingId;
      }

      return new HeaderTopicBinding((FrameLayout) rootView, search);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
