/*
 * Builds a typed holder for the activity_web_sheet layout, either by inflating it through inflate
 * or by wrapping an existing tree through bind. Both inflate overloads end in bind, which looks up
 * twelve views by id in a set order and fails on the first one that is absent. The one-argument
 * inflate is the two-argument form with no parent and no attachment. Every path yields an object
 * whose fields never change.
 */
package com.rentevio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.base.corner.CornerImageView;
import com.base.corner.CornerLinearLayout;
import com.rentevio.app.web.CommonWebView;
import com.rentevio.app.R;

/**
 * Same views as activity_web; SheetWebActivity shows them in a bottom sheet.
 */
public final class ActivityWebSheetBinding implements ViewBinding {
  /**
   * Same object as the view given to bind, cast to FrameLayout; getRoot hands back this reference.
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

  @NonNull
  public final CommonWebView web;

  /**
   * Assigns the thirteen views without checks; only instances made through bind are certain to
   * hold views that were found.
   */
  public ActivityWebSheetBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout adContainer, @NonNull ImageView miniBack, @NonNull FrameLayout miniClose, @NonNull CornerImageView miniCloseImg, @NonNull View miniGap, @NonNull ImageView normalBack, @NonNull TextView normalClose, @NonNull TextView normalTitle, @NonNull ProgressBar progress, @NonNull CornerLinearLayout titleMini, @NonNull LinearLayout titleNormal, @NonNull CommonWebView web) {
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
   * With a null parent the inflater has no container to build layout params from, so layout_
   * attributes on the root element are ignored.
   */
  @NonNull
  public static ActivityWebSheetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true needs a non-null parent, because the view is then added through
   * parent.addView.
   */
  @NonNull
  public static ActivityWebSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false lets the inflater derive the root's layout params from
    // parent without adding it; inflating with attach true would return parent instead of the
    // layout root, and bind must receive the root itself.
    View root = inflater.inflate(R.layout.activity_web_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up each id among the descendants of rootView and gets null when rootView is not a
   * ViewGroup; any null ends the labeled block and falls through to the error path.
   */
  @NonNull
  public static ActivityWebSheetBinding bind(@NonNull View rootView) {
    // Holds the id most recently tried, so after a break it is the one whose view is missing.
    int id;
    missingId: {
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

      // Reached only when every lookup found its view; a ViewGroup root that is not a FrameLayout
      // throws ClassCastException here.
      return new ActivityWebSheetBinding((FrameLayout) rootView, adContainer, miniBack, miniClose, miniCloseImg, miniGap, normalBack, normalClose, normalTitle, progress, titleMini, titleNormal, web);
    }
    // For example, a tree that lacks progress but holds every view checked before it produces a
    // message ending in id/progress, the resource name of the failing id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
