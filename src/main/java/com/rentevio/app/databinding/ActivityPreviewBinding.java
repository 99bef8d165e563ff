/*
 * Wraps the preview layout: three EditText inputs, six Buttons and one ImageView under a
 * LinearLayout root. The inflate overloads build the tree from R.layout.activity_preview and hand
 * the root to bind, the only path to an instance since the constructor is private. bind searches
 * the ten ids in field order inside a labeled block.
 */
package com.rentevio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.rentevio.app.R;

/**
 * Binds activity_preview.xml: the LinearLayout root and previewBrickId, submit, brick, url, gotoUrl, addBrickId, addBrick, updateWidget, dashChange, closeDebug.
 */
public final class ActivityPreviewBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final EditText previewBrickId;

  @NonNull
  public final Button submit;

  /**
   * The only ImageView; every other child here is an EditText or a Button.
   */
  @NonNull
  public final ImageView brick;

  @NonNull
  public final EditText url;

  @NonNull
  public final Button gotoUrl;

  @NonNull
  public final EditText addBrickId;

  @NonNull
  public final Button addBrick;

  @NonNull
  public final Button updateWidget;

  @NonNull
  public final Button dashChange;

  @NonNull
  public final Button closeDebug;

  /**
   * Private: instances come only from bind, so every field has passed its null check.
   */
  private ActivityPreviewBinding(@NonNull LinearLayout rootView,
      @NonNull EditText previewBrickId,
      @NonNull Button submit,
      @NonNull ImageView brick,
      @NonNull EditText url,
      @NonNull Button gotoUrl,
      @NonNull EditText addBrickId,
      @NonNull Button addBrick,
      @NonNull Button updateWidget,
      @NonNull Button dashChange,
      @NonNull Button closeDebug) {
    this.rootView = rootView;
    this.previewBrickId = previewBrickId;
    this.submit = submit;
    this.brick = brick;
    this.url = url;
    this.gotoUrl = gotoUrl;
    this.addBrickId = addBrickId;
    this.addBrick = addBrick;
    this.updateWidget = updateWidget;
    this.dashChange = dashChange;
    this.closeDebug = closeDebug;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no container to build layout params from, and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when a parent is given; the parent only supplies layout params
    // and attachment is done manually below, so the layout root, not the parent, reaches bind.
    View root = inflater.inflate(R.layout.activity_preview, parent, false);
    // Requires a non-null parent when true; otherwise addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPreviewBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; its id goes into the exception message.
    int id;
    // id is reassigned before every lookup, so after a break it equals the id that failed.
    missingId: {
      id = R.id.previewBrickId;
      EditText previewBrickId = ViewBindings.findChildViewById(rootView, id);
      if (previewBrickId == null) {
        break missingId;
      }

      id = R.id.submit;
      Button submit = ViewBindings.findChildViewById(rootView, id);
      if (submit == null) {
        break missingId;
      }

      // Example: previewBrickId and submit found, brick absent, so id = R.id.brick at the break
      // and the seven later ids are not looked up.
      id = R.id.brick;
      ImageView brick = ViewBindings.findChildViewById(rootView, id);
      if (brick == null) {
        break missingId;
      }

      id = R.id.url;
      EditText url = ViewBindings.findChildViewById(rootView, id);
      if (url == null) {
        break missingId;
      }

      id = R.id.gotoUrl;
      Button gotoUrl = ViewBindings.findChildViewById(rootView, id);
      if (gotoUrl == null) {
        break missingId;
      }

      id = R.id.addBrickId;
      EditText addBrickId = ViewBindings.findChildViewById(rootView, id);
      if (addBrickId == null) {
        break missingId;
      }

      id = R.id.addBrick;
      Button addBrick = ViewBindings.findChildViewById(rootView, id);
      if (addBrick == null) {
        break missingId;
      }

      id = R.id.updateWidget;
      Button updateWidget = ViewBindings.findChildViewById(rootView, id);
      if (updateWidget == null) {
        break missingId;
      }

      id = R.id.dashChange;
      Button dashChange = ViewBindings.findChildViewById(rootView, id);
      if (dashChange == null) {
        break missingId;
      }

      id = R.id.closeDebug;
      Button closeDebug = ViewBindings.findChildViewById(rootView, id);
      if (closeDebug == null) {
        break missingId;
      }

      // All ten views are non-null here; the cast requires the inflated root to be a LinearLayout
      // or a ClassCastException is thrown.
      return new ActivityPreviewBinding((LinearLayout) rootView, previewBrickId, submit, brick, url, gotoUrl, addBrickId, addBrick, updateWidget, dashChange, closeDebug);
    }
    // The String local reuses the label's name; Java keeps labels and variables in separate
    // namespaces, so this compiles.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
