/*
 * Exposes the views of the fetch config debug layout: a URL input, request and copy buttons, and
 * two text views for a response and its info. inflate creates the tree from
 * R.layout.activity_debug_localfetchconfig and passes it to bind, which checks five ids in a fixed
 * order before building the binding.
 */
package com.rentevio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.rentevio.app.R;

/**
 * Views of the data-fetch config debug page.
 */
public final class ActivityDebugLocalfetchconfigBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final Button copyButton;

  @NonNull
  public final TextView jsonResponseTextView;

  /**
   * EditText found at R.id.jsonUrlInput; the only editable view in this binding.
   */
  @NonNull
  public final EditText jsonUrlInput;

  @NonNull
  public final Button requestButton;

  @NonNull
  public final TextView responseInfo;

  public ActivityDebugLocalfetchconfigBinding(@NonNull LinearLayout rootView, @NonNull Button copyButton, @NonNull TextView jsonResponseTextView, @NonNull EditText jsonUrlInput, @NonNull Button requestButton, @NonNull TextView responseInfo) {
    this.rootView = rootView;
    this.copyButton = copyButton;
    this.jsonResponseTextView = jsonResponseTextView;
    this.jsonUrlInput = jsonUrlInput;
    this.requestButton = requestButton;
    this.responseInfo = responseInfo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDebugLocalfetchconfigBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDebugLocalfetchconfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given to the inflater only for layout params; attachment happens through the
    // explicit addView below, so bind always receives the layout's own root.
    View root = inflater.inflate(R.layout.activity_debug_localfetchconfig, parent, false);
    // A true attachToParent with a null parent throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDebugLocalfetchconfigBinding bind(@NonNull View rootView) {
    int id;
    // id tracks the lookup in progress; break exits this block and skips the return, landing on
    // the throw with that id.
    missingId: {
      id = R.id.copyButton;
      Button copyButton = ViewBindings.findChildViewById(rootView, id);
      if (copyButton == null) {
        break missingId;
      }

      id = R.id.jsonResponseTextView;
      TextView jsonResponseTextView = ViewBindings.findChildViewById(rootView, id);
      if (jsonResponseTextView == null) {
        break missingId;
      }

      // Example: with copyButton and jsonResponseTextView found but no jsonUrlInput, the break
      // below leaves id = R.id.jsonUrlInput, and requestButton and responseInfo are never looked
      // up.
      id = R.id.jsonUrlInput;
      EditText jsonUrlInput = ViewBindings.findChildViewById(rootView, id);
      if (jsonUrlInput == null) {
        break missingId;
      }

      id = R.id.requestButton;
      Button requestButton = ViewBindings.findChildViewById(rootView, id);
      if (requestButton == null) {
        break missingId;
      }

      id = R.id.responseInfo;
      TextView responseInfo = ViewBindings.findChildViewById(rootView, id);
      if (responseInfo == null) {
        break missingId;
      }

      return new ActivityDebugLocalfetchconfigBinding((LinearLayout) rootView, copyButton, jsonResponseTextView, jsonUrlInput, requestButton, responseInfo);
    }
    // This String local reuses the label's name; Java keeps labels and variables in separate
    // namespaces, so both compile.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
