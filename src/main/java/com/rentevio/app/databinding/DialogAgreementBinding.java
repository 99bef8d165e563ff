/*
 * Binds the agreement dialog's FrameLayout root to its WebView, its agree and decline controls, a
 * title text and a vertical button row. inflate builds the view tree and forwards it to bind,
 * which checks five ids in order and throws on the first missing one. The public constructor also
 * lets a caller assemble one from views it already holds.
 */
package com.rentevio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.base.corner.CornerTextView;
import com.rentevio.app.R;

public final class DialogAgreementBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  /**
   * A plain android.webkit.WebView; the view at agreement_web_content must be a WebView or a
   * subclass, or bind throws ClassCastException on assignment.
   */
  @NonNull
  public final WebView agreementWebContent;

  /**
   * CornerTextView rather than TextView, so the agree control must be declared with that class in
   * the layout.
   */
  @NonNull
  public final CornerTextView btAgree;

  @NonNull
  public final TextView btDontAgree;

  @NonNull
  public final TextView dialogTitle;

  @NonNull
  public final LinearLayout layoutVerticalBt;

  /**
   * No checks are made here; presence is enforced only in bind.
   */
  public DialogAgreementBinding(@NonNull FrameLayout rootView,
      @NonNull WebView agreementWebContent, @NonNull CornerTextView btAgree,
      @NonNull TextView btDontAgree, @NonNull TextView dialogTitle,
      @NonNull LinearLayout layoutVerticalBt) {
    this.rootView = rootView;
    this.agreementWebContent = agreementWebContent;
    this.btAgree = btAgree;
    this.btDontAgree = btDontAgree;
    this.dialogTitle = dialogTitle;
    this.layoutVerticalBt = layoutVerticalBt;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAgreementBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAgreementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach false so bind receives the layout root; the parent, if given, only
    // supplies layout params.
    View root = inflater.inflate(R.layout.dialog_agreement, parent, false);
    // parent must be non-null when this is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAgreementBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; its id goes into the exception message.
    int id;
    missingId: {
      id = R.id.agreement_web_content;
      WebView agreementWebContent = ViewBindings.findChildViewById(rootView, id);
      if (agreementWebContent == null) {
        break missingId;
      }

      id = R.id.bt_agree;
      CornerTextView btAgree = ViewBindings.findChildViewById(rootView, id);
      if (btAgree == null) {
        break missingId;
      }

      id = R.id.bt_dont_agree;
      TextView btDontAgree = ViewBindings.findChildViewById(rootView, id);
      if (btDontAgree == null) {
        break missingId;
      }

      id = R.id.dialog_title;
      TextView dialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (dialogTitle == null) {
        break missingId;
      }

      id = R.id.layout_vertical_bt;
      LinearLayout layoutVerticalBt = ViewBindings.findChildViewById(rootView, id);
      if (layoutVerticalBt == null) {
        break missingId;
      }

      // Fails with ClassCastException if the root is not a FrameLayout.
      return new DialogAgreementBinding((FrameLayout) rootView, agreementWebContent, btAgree,
          btDontAgree, dialogTitle, layoutVerticalBt);
    }
    // A missing dialog_title, after the three earlier views are found, gives a message ending in
    // id/dialog_title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
