/*
 * Wraps the search layout: an EditText for input, a TextView searchCancel and a FrameLayout
 * fragmentContainer under a LinearLayout root. inflate builds R.layout.activity_search and passes
 * its root to bind; the private constructor leaves bind as the only way to get an instance.
 */
package com.rentevio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.rentevio.app.R;

/**
 * Binds activity_search.xml: the LinearLayout root and searchInput, searchCancel, fragmentContainer.
 */
public final class ActivitySearchBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final EditText searchInput;

  /**
   * A TextView, not a Button, found under R.id.search_cancel.
   */
  @NonNull
  public final TextView searchCancel;

  @NonNull
  public final FrameLayout fragmentContainer;

  /**
   * Private, so no instance exists unless all three lookups in bind succeed.
   */
  private ActivitySearchBinding(@NonNull LinearLayout rootView,
      @NonNull EditText searchInput,
      @NonNull TextView searchCancel,
      @NonNull FrameLayout fragmentContainer) {
    this.rootView = rootView;
    this.searchInput = searchInput;
    this.searchCancel = searchCancel;
    this.fragmentContainer = fragmentContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, only supplies layout params here; the view returned is the layout's own
    // LinearLayout.
    View root = inflater.inflate(R.layout.activity_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySearchBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; its id goes into the exception message.
    int id;
    // Lookup order is searchInput, search_cancel, fragmentContainer; the R.id names mix camelCase
    // and snake_case exactly as the resources declare them.
    missingId: {
      id = R.id.searchInput;
      EditText searchInput = ViewBindings.findChildViewById(rootView, id);
      if (searchInput == null) {
        break missingId;
      }

      // Example: searchInput found, search_cancel absent, so the break leaves id =
      // R.id.search_cancel and fragmentContainer is never searched.
      id = R.id.search_cancel;
      TextView searchCancel = ViewBindings.findChildViewById(rootView, id);
      if (searchCancel == null) {
        break missingId;
      }

      id = R.id.fragmentContainer;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      // The cast demands a LinearLayout root; another root class throws ClassCastException before
      // any binding exists.
      return new ActivitySearchBinding((LinearLayout) rootView, searchInput, searchCancel, fragmentContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
