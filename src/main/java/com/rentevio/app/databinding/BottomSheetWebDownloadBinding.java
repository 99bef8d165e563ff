/*
 * Holds the LinearLayout root of bottom_sheet_web_download and its three TextViews: cancel and
 * download controls and a url text view. inflate builds the tree and passes it to bind; bind alone
 * does the lookups and the root cast.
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
 * Download prompt shown by CommonWebView.
 */
public final class BottomSheetWebDownloadBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView buttonCancel;

  @NonNull
  public final TextView buttonDownload;

  @NonNull
  public final TextView url;

  /**
   * Assigns without checks; bind supplies only views it has found.
   */
  public BottomSheetWebDownloadBinding(@NonNull LinearLayout rootView, @NonNull TextView buttonCancel, @NonNull TextView buttonDownload, @NonNull TextView url) {
    this.rootView = rootView;
    this.buttonCancel = buttonCancel;
    this.buttonDownload = buttonDownload;
    this.url = url;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout_ attributes are dropped and nothing is attached.
   */
  @NonNull
  public static BottomSheetWebDownloadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetWebDownloadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach false even when attachToParent is true, because attaching here would
    // return parent instead of the layout root that bind needs; the root is added by hand
    // afterwards, which needs a non-null parent.
    View root = inflater.inflate(R.layout.bottom_sheet_web_download, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Searches the descendants of rootView for buttonCancel, buttonDownload and url in that order,
   * stopping at the first null.
   */
  @NonNull
  public static BottomSheetWebDownloadBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.buttonCancel;
      TextView buttonCancel = ViewBindings.findChildViewById(rootView, id);
      if (buttonCancel == null) {
        break missingId;
      }

      id = R.id.buttonDownload;
      TextView buttonDownload = ViewBindings.findChildViewById(rootView, id);
      if (buttonDownload == null) {
        break missingId;
      }

      id = R.id.url;
      TextView url = ViewBindings.findChildViewById(rootView, id);
      if (url == null) {
        break missingId;
      }

      return new BottomSheetWebDownloadBinding((LinearLayout) rootView, buttonCancel, buttonDownload, url);
    }
    // A tree lacking buttonDownload gives a message ending in id/buttonDownload, even if url is
    // absent too.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
