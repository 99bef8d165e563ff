/*
 * Gives the web screen typed access to its views: bind takes a root view that the caller has
 * already inflated, looks up twelve descendants by id in a fixed order and passes them with the
 * root to the constructor. Every field is final and set once, so one binding maps one view tree
 * for its whole life. This class offers no inflate step, so the layout must be inflated before
 * bind is called.
 */
package com.rentevio.app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.base.corner.CornerImageView;
import com.base.corner.CornerLinearLayout;
import com.rentevio.app.R;
import com.rentevio.app.web.CommonWebView;

public final class ActivityWebBinding implements ViewBinding {
  /**
   * The view bind received, cast to FrameLayout, and the object getRoot returns; it is never
   * searched for by id.
   */
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final FrameLayout adContainer;

  @NonNull
  public final ImageView miniBack;

  @NonNull
  public final FrameLayout miniClose;

  @NonNull
  public final CornerImageView miniCloseImg;

  @NonNull
  public final View miniGap;

  @NonNull
  public final ImageView normalBack;

  @NonNull
  public final TextView normalClose;

  @NonNull
  public final TextView normalTitle;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final CornerLinearLayout titleMini;

  @NonNull
  public final LinearLayout titleNormal;

  /**
   * Looked up last in bind, so if this view and any earlier one are both absent, the exception
   * names the earlier view.
   */
  @NonNull
  public final CommonWebView web;

  public ActivityWebBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout adContainer,
      @NonNull ImageView miniBack, @NonNull FrameLayout miniClose,
      @NonNull CornerImageView miniCloseImg, @NonNull View miniGap, @NonNull ImageView normalBack,
      @NonNull TextView normalClose, @NonNull TextView normalTitle, @NonNull ProgressBar progress,
      @NonNull CornerLinearLayout titleMini, @NonNull LinearLayout titleNormal,
      @NonNull CommonWebView web) {
    this.rootView = rootView;
    this.adContainer = adContainer;
    this.miniBack = miniBack;
    this.miniClose = miniClose;
    this.miniCloseImg = miniCloseImg;
    this.miniGap = miniGap;
    this.normalBack = normalBack;
    this.normalClose = normalClose;
    this.normalTitle = normalTitle;
    this.progress = progress;
    this.titleMini = titleMini;
    this.titleNormal = titleNormal;
    this.web = web;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Each lookup goes through ViewBindings.findChildViewById, which searches the subtrees of
   * rootView's children but not rootView itself, and returns null if rootView is not a ViewGroup.
   * A ViewGroup root that is not a FrameLayout passes every lookup but fails the final cast with
   * ClassCastException.
   */
  @NonNull
  public static ActivityWebBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; its id goes into the exception message.
    int id;
    missingId: {
      // id is set before every lookup so that a break leaves it holding exactly the id whose view
      // was not found.
      id = R.id.ad_container;
      FrameLayout adContainer = ViewBindings.findChildViewById(rootView, id);
      if (adContainer == null) {
        break missingId;
      }

      id = R.id.mini_back;
      ImageView miniBack = ViewBindings.findChildViewById(rootView, id);
      if (miniBack == null) {
        break missingId;
      }

      id = R.id.mini_close;
      FrameLayout miniClose = ViewBindings.findChildViewById(rootView, id);
      if (miniClose == null) {
        break missingId;
      }

      id = R.id.mini_close_img;
      CornerImageView miniCloseImg = ViewBindings.findChildViewById(rootView, id);
      if (miniCloseImg == null) {
        break missingId;
      }

      id = R.id.mini_gap;
      View miniGap = ViewBindings.findChildViewById(rootView, id);
      if (miniGap == null) {
        break missingId;
      }

      id = R.id.normal_back;
      ImageView normalBack = ViewBindings.findChildViewById(rootView, id);
      if (normalBack == null) {
        break missingId;
      }

      id = R.id.normal_close;
      TextView normalClose = ViewBindings.findChildViewById(rootView, id);
      if (normalClose == null) {
        break missingId;
      }

      id = R.id.normal_title;
      TextView normalTitle = ViewBindings.findChildViewById(rootView, id);
      if (normalTitle == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.title_mini;
      CornerLinearLayout titleMini = ViewBindings.findChildViewById(rootView, id);
      if (titleMini == null) {
        break missingId;
      }

      id = R.id.title_normal;
      LinearLayout titleNormal = ViewBindings.findChildViewById(rootView, id);
      if (titleNormal == null) {
        break missingId;
      }

      id = R.id.web;
      CommonWebView web = ViewBindings.findChildViewById(rootView, id);
      if (web == null) {
        break missingId;
      }

      // Reached only when all twelve lookups returned a view.
      return new ActivityWebBinding((FrameLayout) rootView, adContainer, miniBack, miniClose,
          miniCloseImg, miniGap, normalBack, normalClose, normalTitle, progress, titleMini,
          titleNormal, web);
    }
    // getResourceName gives the form package:id/entry, so a layout without mini_gap yields a
    // message ending in id/mini_gap; the failure is raised as NullPointerException, which is the
    // type a caller must catch.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
