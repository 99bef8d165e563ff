/*
 * Holds the LinearLayout root of dialog_haopin with its close ImageView and the yes and no text
 * views. inflate creates the tree and calls bind, which looks up id_dialog_close, no and yes in
 * that order and stops at the first absent one.
 */
package com.rentevio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.rentevio.app.R;

/**
 * Rating prompt: close, yes (rate in the market) and no (feedback).
 */
public final class DialogHaopinBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  /**
   * Found by R.id.id_dialog_close.
   */
  @NonNull
  public final ImageView idDialogClose;

  @NonNull
  public final TextView no;

  @NonNull
  public final TextView yes;

  /**
   * Assigns without checking.
   */
  public DialogHaopinBinding(@NonNull LinearLayout rootView, @NonNull ImageView idDialogClose, @NonNull TextView no, @NonNull TextView yes) {
    this.rootView = rootView;
    this.idDialogClose = idDialogClose;
    this.no = no;
    this.yes = yes;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogHaopinBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogHaopinBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the return is the layout root; attachment follows only on request and
    // then requires a non-null parent.
    View root = inflater.inflate(R.layout.dialog_haopin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogHaopinBinding bind(@NonNull View rootView) {
    // Retains the most recent id so the error path names the view that was not found.
    int id;
    missingId: {
      id = R.id.id_dialog_close;
      ImageView idDialogClose = ViewBindings.findChildViewById(rootView, id);
      if (idDialogClose == null) {
        break missingId;
      }

      id = R.id.no;
      TextView no = ViewBindings.findChildViewById(rootView, id);
      if (no == null) {
        break missingId;
      }

      id = R.id.yes;
      TextView yes = ViewBindings.findChildViewById(rootView, id);
      if (yes == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException here.
      return new DialogHaopinBinding((LinearLayout) rootView, idDialogClose, no, yes);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
