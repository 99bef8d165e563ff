/*
 * Binds a dashboard editing view: a ConstraintLayout root with a CornerImageView close, a
 * CornerFrameLayout container, a delSelect TextView, a RecyclerView and a CornerTextView save.
 * Only bind is offered, so the caller inflates the layout first; bind finds the five views in
 * order and throws on the first absent one.
 */
package com.rentevio.app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.base.corner.CornerFrameLayout;
import com.base.corner.CornerImageView;
import com.base.corner.CornerTextView;
import com.rentevio.app.R;

public final class FragmentDashEditBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * A CornerImageView; a plain ImageView at R.id.close would throw ClassCastException when bind
   * assigns it.
   */
  @NonNull
  public final CornerImageView close;

  @NonNull
  public final CornerFrameLayout container;

  @NonNull
  public final TextView delSelect;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final CornerTextView save;

  /**
   * Stores the views unchecked; only bind guarantees they are present.
   */
  public FragmentDashEditBinding(@NonNull ConstraintLayout rootView,
      @NonNull CornerImageView close, @NonNull CornerFrameLayout container,
      @NonNull TextView delSelect, @NonNull RecyclerView recyclerView,
      @NonNull CornerTextView save) {
    this.rootView = rootView;
    this.close = close;
    this.container = container;
    this.delSelect = delSelect;
    this.recyclerView = recyclerView;
    this.save = save;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Lookups search the descendants of rootView and return null if it is not a ViewGroup.
   */
  @NonNull
  public static FragmentDashEditBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; its id goes into the exception message.
    int id;
    missingId: {
      id = R.id.close;
      CornerImageView close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.container;
      CornerFrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.delSelect;
      TextView delSelect = ViewBindings.findChildViewById(rootView, id);
      if (delSelect == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.save;
      CornerTextView save = ViewBindings.findChildViewById(rootView, id);
      if (save == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout and throws ClassCastException for any other class.
      return new FragmentDashEditBinding((ConstraintLayout) rootView, close, container, delSelect,
          recyclerView, save);
    }
    // With save missing, the four earlier lookups pass and the message ends in id/save.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
