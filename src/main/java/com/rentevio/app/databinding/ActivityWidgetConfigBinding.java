/*
 * Wraps the widget configuration screen's LinearLayout root and five child views in final fields,
 * filled only through bind from a tree that is already inflated. bind checks the children in a
 * fixed order and reports the first absent one by its resource name.
 */
package com.rentevio.app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.rentevio.app.R;

public final class ActivityWidgetConfigBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  /**
   * Found by R.id.dcyh; several fields here carry names that differ from their ids, so match them
   * to the layout by the id used in bind.
   */
  @NonNull
  public final LinearLayout dcyhLayout;

  /**
   * Found by R.id.dcyhStatus.
   */
  @NonNull
  public final ImageView dcyhStatusIcon;

  @NonNull
  public final LinearLayout normalIntervalLayout;

  @NonNull
  public final LinearLayout vipIntervalLayout;

  @NonNull
  public final LinearLayout zqdLayout;

  /**
   * Takes the views without checking them; bind is the route that proves each one was found.
   */
  public ActivityWidgetConfigBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout dcyhLayout, @NonNull ImageView dcyhStatusIcon,
      @NonNull LinearLayout normalIntervalLayout, @NonNull LinearLayout vipIntervalLayout,
      @NonNull LinearLayout zqdLayout) {
    this.rootView = rootView;
    this.dcyhLayout = dcyhLayout;
    this.dcyhStatusIcon = dcyhStatusIcon;
    this.normalIntervalLayout = normalIntervalLayout;
    this.vipIntervalLayout = vipIntervalLayout;
    this.zqdLayout = zqdLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWidgetConfigBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; its id goes into the exception message.
    int id;
    missingId: {
      id = R.id.dcyh;
      LinearLayout dcyhLayout = ViewBindings.findChildViewById(rootView, id);
      if (dcyhLayout == null) {
        break missingId;
      }

      id = R.id.dcyhStatus;
      ImageView dcyhStatusIcon = ViewBindings.findChildViewById(rootView, id);
      if (dcyhStatusIcon == null) {
        break missingId;
      }

      id = R.id.normalIntervalContainer;
      LinearLayout normalIntervalLayout = ViewBindings.findChildViewById(rootView, id);
      if (normalIntervalLayout == null) {
        break missingId;
      }

      id = R.id.vipIntervalContainer;
      LinearLayout vipIntervalLayout = ViewBindings.findChildViewById(rootView, id);
      if (vipIntervalLayout == null) {
        break missingId;
      }

      id = R.id.zqd;
      LinearLayout zqdLayout = ViewBindings.findChildViewById(rootView, id);
      if (zqdLayout == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so a ViewGroup root of another class throws
      // ClassCastException after all five lookups have passed.
      return new ActivityWidgetConfigBinding((LinearLayout) rootView, dcyhLayout, dcyhStatusIcon,
          normalIntervalLayout, vipIntervalLayout, zqdLayout);
    }
    // If only zqd is absent, the four earlier lookups succeed and the message ends in id/zqd.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
