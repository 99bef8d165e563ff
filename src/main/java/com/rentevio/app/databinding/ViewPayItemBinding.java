/*
 * View binding for view_pay_item: inflate creates the layout, and bind finds amount, norAmount,
 * tag and type below the LinearLayout root, failing on the first one absent. The constructor is
 * public, so an instance can also be assembled from views the caller supplies, with no lookup.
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
 * One VIP plan card in the store.
 */
public final class ViewPayItemBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView amount;

  @NonNull
  public final TextView norAmount;

  @NonNull
  public final TextView tag;

  @NonNull
  public final TextView type;

  public ViewPayItemBinding(@NonNull LinearLayout rootView, @NonNull TextView amount, @NonNull TextView norAmount, @NonNull TextView tag, @NonNull TextView type) {
    this.rootView = rootView;
    this.amount = amount;
    this.norAmount = norAmount;
    this.tag = tag;
    this.type = type;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewPayItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewPayItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent but adding the root by hand binds the inflated layout itself
    // while still giving it the parent's layout params.
    View root = inflater.inflate(R.layout.view_pay_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewPayItemBinding bind(@NonNull View rootView) {
    // Lookups run in declaration order. If norAmount and type are both missing, id holds
    // norAmount's id at the break, so norAmount is the one reported.
    int id;
    missingId: {
      id = R.id.amount;
      TextView amount = ViewBindings.findChildViewById(rootView, id);
      if (amount == null) {
        break missingId;
      }

      id = R.id.norAmount;
      TextView norAmount = ViewBindings.findChildViewById(rootView, id);
      if (norAmount == null) {
        break missingId;
      }

      id = R.id.tag;
      TextView tag = ViewBindings.findChildViewById(rootView, id);
      if (tag == null) {
        break missingId;
      }

      id = R.id.type;
      TextView type = ViewBindings.findChildViewById(rootView, id);
      if (type == null) {
        break missingId;
      }

      // The root cast throws ClassCastException for a view that is not a LinearLayout.
      return new ViewPayItemBinding((LinearLayout) rootView, amount, norAmount, tag, type);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
