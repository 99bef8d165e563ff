/*
 * Binds the classification screen: a LinearLayout root holding a search TextView, a content
 * LinearLayout, a RecyclerView at left, a TabLayout and a ViewPager2. inflate inflates
 * fragment_classification and passes it to bind, which finds the five views in that order; the
 * private constructor makes bind the only source of instances. All fields are final, so a binding
 * maps one tree for its lifetime.
 */
package com.rentevio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.rentevio.app.R;

/**
 * Binds fragment_classification.xml: the LinearLayout root and search, content, left, tabLayout, viewPager.
 */
public final class FragmentClassificationBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView search;

  @NonNull
  public final LinearLayout content;

  /**
   * RecyclerView found by R.id.left.
   */
  @NonNull
  public final RecyclerView left;

  /**
   * A Material TabLayout; the view at R.id.tabLayout must be one, or bind throws
   * ClassCastException on assignment.
   */
  @NonNull
  public final TabLayout tabLayout;

  /**
   * ViewPager2, not the older ViewPager; the layout must declare that class at R.id.viewPager.
   */
  @NonNull
  public final ViewPager2 viewPager;

  private FragmentClassificationBinding(@NonNull LinearLayout rootView,
      @NonNull TextView search,
      @NonNull LinearLayout content,
      @NonNull RecyclerView left,
      @NonNull TabLayout tabLayout,
      @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.search = search;
    this.content = content;
    this.left = left;
    this.tabLayout = tabLayout;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentClassificationBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent and no attachment, so the root's layout_ attributes are ignored.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentClassificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Unattached inflation returns the layout root, which bind needs; when attachToParent is true
    // the root is added by hand and parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_classification, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentClassificationBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; its id goes into the exception message.
    int id;
    missingId: {
      id = R.id.search;
      TextView search = ViewBindings.findChildViewById(rootView, id);
      if (search == null) {
        break missingId;
      }

      id = R.id.content;
      LinearLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.left;
      RecyclerView left = ViewBindings.findChildViewById(rootView, id);
      if (left == null) {
        break missingId;
      }

      id = R.id.tabLayout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The cast fails with ClassCastException unless the root is a LinearLayout.
      return new FragmentClassificationBinding((LinearLayout) rootView, search, content, left, tabLayout, viewPager);
    }
    // For a tree lacking tabLayout, the three earlier lookups pass and the message ends in
    // id/tabLayout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
