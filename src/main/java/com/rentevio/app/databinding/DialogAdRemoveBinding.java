/*
 * Gives the ad-removal sheet typed fields for its LinearLayout root and three TextViews: close,
 * lookVideo and toVipStore. inflate produces the tree and forwards it to bind, which finds the
 * three views in that order and either returns a binding or throws naming the first absent one.
 */
package com.rentevio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.rentevio.app.R;

/**
 * Ad removal sheet: VIP store, reward video or close.
 */
public final class DialogAdRemoveBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView close;

  @NonNull
  public final TextView lookVideo;

  @NonNull
  public final TextView toVipStore;

  /**
   * Public and unchecked: views passed here skip the existence checks that bind performs.
   */
  public DialogAdRemoveBinding(@NonNull LinearLayout rootView, @NonNull TextView close, @NonNull TextView lookVideo, @NonNull TextView toVipStore) {
    this.rootView = rootView;
    this.close = close;
    this.lookVideo = lookVideo;
    this.toVipStore = toVipStore;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAdRemoveBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAdRemoveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false keeps the return value the layout root; attaching happens below
    // only when asked, and then parent must not be null.
    View root = inflater.inflate(R.layout.dialog_ad_remove, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAdRemoveBinding bind(@NonNull View rootView) {
    // Holds the last id tried so the error path can name it.
    int id;
    missingId: {
      id = R.id.close;
      TextView close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.lookVideo;
      TextView lookVideo = ViewBindings.findChildViewById(rootView, id);
      if (lookVideo == null) {
        break missingId;
      }

      id = R.id.toVipStore;
      TextView toVipStore = ViewBindings.findChildViewById(rootView, id);
      if (toVipStore == null) {
        break missingId;
      }

      return new DialogAdRemoveBinding((LinearLayout) rootView, close, lookVideo, toVipStore);
    }
    // If close and lookVideo are both absent, the message names close, the first one checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
