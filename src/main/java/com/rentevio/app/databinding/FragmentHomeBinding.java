/*
 * Binds fragment_home: a FrameLayout root with a FrameLayout container, a config ImageView, a
 * FrameLayout found by R.id.root, a title TextView and a title_container LinearLayout. inflate
 * builds the tree and hands it to bind, which looks up these five in order and throws on the first
 * absent one.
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
 * Holds the FrameLayout root of R.layout.fragment_home, its title bar and the dashboard container.
 */
public final class FragmentHomeBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  /**
   * Found by R.id.container and searched first.
   */
  @NonNull
  public final FrameLayout container;

  @NonNull
  public final ImageView config;

  /**
   * Separate from rootView: bind finds it by R.id.root among the descendants of the root, so it is
   * never the view getRoot returns.
   */
  @NonNull
  public final FrameLayout root;

  @NonNull
  public final TextView title;

  /**
   * Found by R.id.title_container and checked last.
   */
  @NonNull
  public final LinearLayout titleContainer;

  /**
   * Unchecked assignment; bind is where presence is enforced.
   */
  public FragmentHomeBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout container, @NonNull ImageView config, @NonNull FrameLayout root, @NonNull TextView title, @NonNull LinearLayout titleContainer) {
    this.rootView = rootView;
    this.container = container;
    this.config = config;
    this.root = root;
    this.title = title;
    this.titleContainer = titleContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The local root here is unrelated to the root field; it is inflated unattached so bind
    // receives the layout root.
    View root = inflater.inflate(R.layout.fragment_home, parent, false);
    // Requires a non-null parent when true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomeBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.config;
      ImageView config = ViewBindings.findChildViewById(rootView, id);
      if (config == null) {
        break missingId;
      }

      id = R.id.root;
      FrameLayout root = ViewBindings.findChildViewById(rootView, id);
      if (root == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.title_container;
      LinearLayout titleContainer = ViewBindings.findChildViewById(rootView, id);
      if (titleContainer == null) {
        break missingId;
      }

      // Throws ClassCastException if the outer root is not a FrameLayout.
      return new FragmentHomeBinding((FrameLayout) rootView, container, config, root, title, titleContainer);
    }
    // A tree without config reports id/config after container is found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
