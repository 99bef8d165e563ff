/*
 * Binds the dialog_addbrick layout: a LinearLayout root holding a title, a vip_tag label, a
 * description, an AppCompatImageView preview, three action text views and an ad container.
 * Instances come only from bind, which the inflate overloads call after inflating, because the
 * constructor is private. Fields are final, so a binding describes one view tree for its whole
 * life.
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
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.rentevio.app.R;

/**
 * Binds dialog_addbrick.xml: the LinearLayout root and title, vipTag, desc, brickShow, addFree, gotoVip, detail, adContainer.
 */
public final class DialogAddbrickBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView vipTag;

  @NonNull
  public final TextView desc;

  /**
   * An AppCompatImageView; a view of another class at R.id.brickShow throws ClassCastException
   * when bind assigns it.
   */
  @NonNull
  public final AppCompatImageView brickShow;

  @NonNull
  public final TextView addFree;

  @NonNull
  public final TextView gotoVip;

  @NonNull
  public final TextView detail;

  /**
   * Checked last of the eight, after the three action views.
   */
  @NonNull
  public final FrameLayout adContainer;

  /**
   * Private, so every instance has passed the eight lookups in bind.
   */
  private DialogAddbrickBinding(@NonNull LinearLayout rootView,
      @NonNull TextView title,
      @NonNull TextView vipTag,
      @NonNull TextView desc,
      @NonNull AppCompatImageView brickShow,
      @NonNull TextView addFree,
      @NonNull TextView gotoVip,
      @NonNull TextView detail,
      @NonNull FrameLayout adContainer) {
    this.rootView = rootView;
    this.title = title;
    this.vipTag = vipTag;
    this.desc = desc;
    this.brickShow = brickShow;
    this.addFree = addFree;
    this.gotoVip = gotoVip;
    this.detail = detail;
    this.adContainer = adContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAddbrickBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so root layout_ attributes are ignored and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAddbrickBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Kept unattached so the returned view is the layout root; a parent given here still shapes
    // the root's layout params.
    View root = inflater.inflate(R.layout.dialog_addbrick, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up ids among the descendants of rootView in the order title, vip_tag, desc, brickShow,
   * add_free, gotoVip, detail, ad_container.
   */
  @NonNull
  public static DialogAddbrickBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; its id goes into the exception message.
    int id;
    missingId: {
      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.vip_tag;
      TextView vipTag = ViewBindings.findChildViewById(rootView, id);
      if (vipTag == null) {
        break missingId;
      }

      id = R.id.desc;
      TextView desc = ViewBindings.findChildViewById(rootView, id);
      if (desc == null) {
        break missingId;
      }

      id = R.id.brickShow;
      AppCompatImageView brickShow = ViewBindings.findChildViewById(rootView, id);
      if (brickShow == null) {
        break missingId;
      }

      id = R.id.add_free;
      TextView addFree = ViewBindings.findChildViewById(rootView, id);
      if (addFree == null) {
        break missingId;
      }

      id = R.id.gotoVip;
      TextView gotoVip = ViewBindings.findChildViewById(rootView, id);
      if (gotoVip == null) {
        break missingId;
      }

      id = R.id.detail;
      TextView detail = ViewBindings.findChildViewById(rootView, id);
      if (detail == null) {
        break missingId;
      }

      id = R.id.ad_container;
      FrameLayout adContainer = ViewBindings.findChildViewById(rootView, id);
      if (adContainer == null) {
        break missingId;
      }

      // The root must be a LinearLayout or this cast throws ClassCastException.
      return new DialogAddbrickBinding((LinearLayout) rootView, title, vipTag, desc, brickShow, addFree, gotoVip, detail, adContainer);
    }
    // A layout with no vip_tag yields a message ending in id/vip_tag, whatever else is absent
    // later in the order.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
