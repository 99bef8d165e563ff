/*
 * View binding for view_header_top: inflate builds the views, and bind pulls six children out by
 * id, in field order, before handing them to the private constructor. Every binding that exists
 * therefore holds all six views, none of them null.
 */
package com.rentevio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.rentevio.app.R;

/**
 * Binds view_header_top.xml: the FrameLayout root and topImg, abLayer, titleGroup, title, desc, close.
 */
public final class ViewHeaderTopBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final ImageView topImg;

  /**
   * abLayer is typed as a plain View, so the lookup accepts whatever view class carries that id.
   */
  @NonNull
  public final View abLayer;

  @NonNull
  public final LinearLayout titleGroup;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView desc;

  @NonNull
  public final ImageView close;

  private ViewHeaderTopBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView topImg,
      @NonNull View abLayer,
      @NonNull LinearLayout titleGroup,
      @NonNull TextView title,
      @NonNull TextView desc,
      @NonNull ImageView close) {
    this.rootView = rootView;
    this.topImg = topImg;
    this.abLayer = abLayer;
    this.titleGroup = titleGroup;
    this.title = title;
    this.desc = desc;
    this.close = close;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewHeaderTopBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching; the caller places the root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewHeaderTopBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given to the inflater only for layout params; attaching is done by addView
    // below.
    View root = inflater.inflate(R.layout.view_header_top, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewHeaderTopBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; its id goes into the exception message.
    int id;
    // The labeled block lets each failed lookup jump past the return to the shared throw. For
    // example, with desc and close both absent, bind stops at the fifth lookup and reports desc.
    missingId: {
      id = R.id.topImg;
      ImageView topImg = ViewBindings.findChildViewById(rootView, id);
      if (topImg == null) {
        break missingId;
      }

      id = R.id.abLayer;
      View abLayer = ViewBindings.findChildViewById(rootView, id);
      if (abLayer == null) {
        break missingId;
      }

      id = R.id.titleGroup;
      // findChildViewById searches each child's whole subtree, so how deeply a view is nested
      // under the root does not matter.
      LinearLayout titleGroup = ViewBindings.findChildViewById(rootView, id);
      if (titleGroup == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.desc;
      TextView desc = ViewBindings.findChildViewById(rootView, id);
      if (desc == null) {
        break missingId;
      }

      id = R.id.close;
      ImageView close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      // The cast fails with ClassCastException if the root is not a FrameLayout.
      return new ViewHeaderTopBinding((FrameLayout) rootView, topImg, abLayer, titleGroup, title, desc, close);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
