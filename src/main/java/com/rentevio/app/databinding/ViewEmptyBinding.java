/*
 * View binding for view_empty: bind finds the helper TextView below the given root, and inflate
 * creates that root first and hands it to bind. Its public constructor skips that lookup and
 * accepts any two views from the caller.
 */
package com.rentevio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.rentevio.app.R;

/**
 * Holds the LinearLayout root of R.layout.view_empty and its help link.
 */
public final class ViewEmptyBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView helper;

  public ViewEmptyBinding(@NonNull LinearLayout rootView, @NonNull TextView helper) {
    this.rootView = rootView;
    this.helper = helper;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewEmptyBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflated without a parent, the root stays detached until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewEmptyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_empty, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewEmptyBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.helper;
      // The lookup searches only the root's descendants; the root itself is never matched, and a
      // root that is not a ViewGroup always yields null.
      TextView helper = ViewBindings.findChildViewById(rootView, id);
      if (helper == null) {
        break missingId;
      }

      // Casting the root throws ClassCastException for anything but a LinearLayout.
      return new ViewEmptyBinding((LinearLayout) rootView, helper);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
