/*
 * Binds a screen rooted in a ScrollView to fourteen views: texts for the version and nick, a
 * CornerImageView face, a CornerTextView tag, a setting ImageView, a plain View at debugTool and
 * eight LinearLayout rows. Only bind is provided, so the caller must inflate first; bind looks up
 * every id in a fixed order and throws on the first missing one. Six fields are named differently
 * from the ids that fill them, so matching a field to the layout means reading bind.
 */
package com.rentevio.app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.base.corner.CornerImageView;
import com.base.corner.CornerTextView;
import com.rentevio.app.R;

public final class FragmentMineBinding implements ViewBinding {
  @NonNull
  public final ScrollView rootView;

  @NonNull
  public final TextView appVersion;

  /**
   * Typed as plain View, so any view class may sit at R.id.debugTool.
   */
  @NonNull
  public final View debugTool;

  @NonNull
  public final CornerImageView face;

  /**
   * Filled from R.id.jianchagengxin.
   */
  @NonNull
  public final LinearLayout checkUpdate;

  /**
   * Filled from R.id.jihuomashiyong.
   */
  @NonNull
  public final LinearLayout activationUsage;

  /**
   * Filled from R.id.neiceshuoming.
   */
  @NonNull
  public final LinearLayout disclaimer;

  @NonNull
  public final TextView nick;

  @NonNull
  public final ImageView setting;

  /**
   * Filled from R.id.shiyongjiaocheng.
   */
  @NonNull
  public final LinearLayout usageTutorial;

  /**
   * Filled from R.id.shujuxinyuan.
   */
  @NonNull
  public final LinearLayout dataPrivacy;

  @NonNull
  public final CornerTextView tag;

  @NonNull
  public final LinearLayout toVipStore;

  /**
   * Filled from R.id.wentifankui.
   */
  @NonNull
  public final LinearLayout feedback;

  @NonNull
  public final LinearLayout widgetConfig;

  /**
   * Assigns all fifteen views unchecked; only bind ensures they exist.
   */
  public FragmentMineBinding(@NonNull ScrollView rootView, @NonNull TextView appVersion,
      @NonNull View debugTool, @NonNull CornerImageView face, @NonNull LinearLayout checkUpdate,
      @NonNull LinearLayout activationUsage, @NonNull LinearLayout disclaimer,
      @NonNull TextView nick, @NonNull ImageView setting, @NonNull LinearLayout usageTutorial,
      @NonNull LinearLayout dataPrivacy, @NonNull CornerTextView tag,
      @NonNull LinearLayout toVipStore, @NonNull LinearLayout feedback,
      @NonNull LinearLayout widgetConfig) {
    this.rootView = rootView;
    this.appVersion = appVersion;
    this.debugTool = debugTool;
    this.face = face;
    this.checkUpdate = checkUpdate;
    this.activationUsage = activationUsage;
    this.disclaimer = disclaimer;
    this.nick = nick;
    this.setting = setting;
    this.usageTutorial = usageTutorial;
    this.dataPrivacy = dataPrivacy;
    this.tag = tag;
    this.toVipStore = toVipStore;
    this.feedback = feedback;
    this.widgetConfig = widgetConfig;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Each lookup searches the descendants of rootView and yields null if rootView is not a
   * ViewGroup, in which case the first id, appVersion, is the one reported.
   */
  @NonNull
  public static FragmentMineBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; its id goes into the exception message.
    int id;
    missingId: {
      id = R.id.appVersion;
      TextView appVersion = ViewBindings.findChildViewById(rootView, id);
      if (appVersion == null) {
        break missingId;
      }

      id = R.id.debugTool;
      View debugTool = ViewBindings.findChildViewById(rootView, id);
      if (debugTool == null) {
        break missingId;
      }

      id = R.id.face;
      CornerImageView face = ViewBindings.findChildViewById(rootView, id);
      if (face == null) {
        break missingId;
      }

      id = R.id.jianchagengxin;
      LinearLayout checkUpdate = ViewBindings.findChildViewById(rootView, id);
      if (checkUpdate == null) {
        break missingId;
      }

      id = R.id.jihuomashiyong;
      LinearLayout activationUsage = ViewBindings.findChildViewById(rootView, id);
      if (activationUsage == null) {
        break missingId;
      }

      id = R.id.neiceshuoming;
      LinearLayout disclaimer = ViewBindings.findChildViewById(rootView, id);
      if (disclaimer == null) {
        break missingId;
      }

      id = R.id.nick;
      TextView nick = ViewBindings.findChildViewById(rootView, id);
      if (nick == null) {
        break missingId;
      }

      id = R.id.setting;
      ImageView setting = ViewBindings.findChildViewById(rootView, id);
      if (setting == null) {
        break missingId;
      }

      id = R.id.shiyongjiaocheng;
      LinearLayout usageTutorial = ViewBindings.findChildViewById(rootView, id);
      if (usageTutorial == null) {
        break missingId;
      }

      id = R.id.shujuxinyuan;
      LinearLayout dataPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (dataPrivacy == null) {
        break missingId;
      }

      id = R.id.tag;
      CornerTextView tag = ViewBindings.findChildViewById(rootView, id);
      if (tag == null) {
        break missingId;
      }

      id = R.id.toVipStore;
      LinearLayout toVipStore = ViewBindings.findChildViewById(rootView, id);
      if (toVipStore == null) {
        break missingId;
      }

      id = R.id.wentifankui;
      LinearLayout feedback = ViewBindings.findChildViewById(rootView, id);
      if (feedback == null) {
        break missingId;
      }

      id = R.id.widgetConfig;
      LinearLayout widgetConfig = ViewBindings.findChildViewById(rootView, id);
      if (widgetConfig == null) {
        break missingId;
      }

      // All fourteen lookups have passed; a root that is not a ScrollView throws
      // ClassCastException.
      return new FragmentMineBinding((ScrollView) rootView, appVersion, debugTool, face, checkUpdate,
          activationUsage, disclaimer, nick, setting, usageTutorial, dataPrivacy, tag, toVipStore,
          feedback, widgetConfig);
    }
    // The order runs from appVersion to widgetConfig, so a tree missing both nick and tag reports
    // id/nick.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
