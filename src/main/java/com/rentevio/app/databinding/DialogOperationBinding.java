/*
 * Binds dialog_operation: a FrameLayout root, a LinearLayout container and four TextViews,
 * edit_group, op_toLayout, feedback and del. inflate inflates the layout and defers to bind, which
 * checks the five ids in that order and either constructs the binding or throws naming the first
 * absent one.
 */
package com.rentevio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.rentevio.app.R;

/**
 * Holds the FrameLayout root of R.layout.dialog_operation and its four operation rows.
 */
public final class DialogOperationBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  /**
   * A LinearLayout found by R.id.container, distinct from rootView, which bind takes from its
   * argument.
   */
  @NonNull
  public final LinearLayout container;

  @NonNull
  public final TextView editGroup;

  /**
   * Found by R.id.op_toLayout.
   */
  @NonNull
  public final TextView opToLayout;

  @NonNull
  public final TextView feedback;

  @NonNull
  public final TextView del;

  /**
   * Unchecked; bind is the path that proves each view exists.
   */
  public DialogOperationBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout container, @NonNull TextView editGroup, @NonNull TextView opToLayout, @NonNull TextView feedback, @NonNull TextView del) {
    this.rootView = rootView;
    this.container = container;
    this.editGroup = editGroup;
    this.opToLayout = opToLayout;
    this.feedback = feedback;
    this.del = del;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogOperationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogOperationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach false keeps the returned view the layout root; a non-null parent still lends its
    // layout params.
    View root = inflater.inflate(R.layout.dialog_operation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogOperationBinding bind(@NonNull View rootView) {
    // Updated before each lookup so that on failure it holds the id that was not found.
    int id;
    missingId: {
      id = R.id.container;
      LinearLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.edit_group;
      TextView editGroup = ViewBindings.findChildViewById(rootView, id);
      if (editGroup == null) {
        break missingId;
      }

      id = R.id.op_toLayout;
      TextView opToLayout = ViewBindings.findChildViewById(rootView, id);
      if (opToLayout == null) {
        break missingId;
      }

      id = R.id.feedback;
      TextView feedback = ViewBindings.findChildViewById(rootView, id);
      if (feedback == null) {
        break missingId;
      }

      id = R.id.del;
      TextView del = ViewBindings.findChildViewById(rootView, id);
      if (del == null) {
        break missingId;
      }

      // Throws ClassCastException here if the root is not a FrameLayout.
      return new DialogOperationBinding((FrameLayout) rootView, container, editGroup, opToLayout, feedback, del);
    }
    // If container is absent, nothing else is checked and the message ends in id/container.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
