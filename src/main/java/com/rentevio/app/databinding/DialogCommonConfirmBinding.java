/*
 * Wraps a confirmation dialog built from a CornerLinearLayout root and four TextViews for cancel,
 * confirm, message and title. Callers obtain it through inflate, which inflates
 * dialog_common_confirm and hands the root to bind, or through bind directly on a tree they
 * already have.
 */
package com.rentevio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.base.corner.CornerLinearLayout;
import com.rentevio.app.R;

public final class DialogCommonConfirmBinding implements ViewBinding {
  /**
   * Typed as CornerLinearLayout, so getRoot returns that class and bind requires the root to be
   * one.
   */
  @NonNull
  public final CornerLinearLayout rootView;

  @NonNull
  public final TextView cancel;

  @NonNull
  public final TextView confirm;

  @NonNull
  public final TextView msg;

  @NonNull
  public final TextView title;

  /**
   * Accepts the views without checks.
   */
  public DialogCommonConfirmBinding(@NonNull CornerLinearLayout rootView,
      @NonNull TextView cancel, @NonNull TextView confirm, @NonNull TextView msg,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.cancel = cancel;
    this.confirm = confirm;
    this.msg = msg;
    this.title = title;
  }

  @Override
  @NonNull
  public CornerLinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCommonConfirmBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attachment, so layout_ attributes on the root are ignored.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCommonConfirmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by hand below, not by inflate, so the value kept is the layout root and
    // not parent.
    View root = inflater.inflate(R.layout.dialog_common_confirm, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCommonConfirmBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; its id goes into the exception message.
    int id;
    missingId: {
      id = R.id.cancel;
      TextView cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.confirm;
      TextView confirm = ViewBindings.findChildViewById(rootView, id);
      if (confirm == null) {
        break missingId;
      }

      id = R.id.msg;
      TextView msg = ViewBindings.findChildViewById(rootView, id);
      if (msg == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Four lookups have succeeded by here; a root of another class fails the cast.
      return new DialogCommonConfirmBinding((CornerLinearLayout) rootView, cancel, confirm, msg,
          title);
    }
    // title is checked last, so a tree missing only title reaches this line after three successful
    // lookups and reports id/title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
