/*
 * Wraps R.layout.activity_want so callers get its CornerTextView submit control and CornerEditText
 * text field. The inflate overloads inflate the layout and call bind, which checks R.id.submit
 * before R.id.text and throws NullPointerException naming the first one absent.
 */
package com.rentevio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.base.corner.CornerEditText;
import com.base.corner.CornerTextView;
import com.rentevio.app.R;

/**
 * Same views as activity_feed_back: submitButton from R.id.submit, feedbackText from R.id.text.
 */
public final class ActivityWantBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final CornerTextView submitButton;

  @NonNull
  public final CornerEditText feedbackText;

  /**
   * Public: an instance can also be built directly from views the caller already holds, skipping
   * the checks in bind.
   */
  public ActivityWantBinding(@NonNull LinearLayout rootView, @NonNull CornerTextView submitButton, @NonNull CornerEditText feedbackText) {
    this.rootView = rootView;
    this.submitButton = submitButton;
    this.feedbackText = feedbackText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWantBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWantBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params; attachment is left to the addView below.
    View root = inflater.inflate(R.layout.activity_want, parent, false);
    // A true flag with a null parent throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWantBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.submit;
      CornerTextView submitButton = ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      // Example: submit found, text absent, so id = R.id.text at the break and the message names
      // that id.
      id = R.id.text;
      CornerEditText feedbackText = ViewBindings.findChildViewById(rootView, id);
      if (feedbackText == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root.
      return new ActivityWantBinding((LinearLayout) rootView, submitButton, feedbackText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
