/*
 * Binds the settings screen under a ConstraintLayout root: userAvatar, userNickname and
 * userInfoContainer, the vipStatus and vipExpire views, debugCenterContainer, deleteUserText and a
 * logoutWrapper area. bind takes an inflated root and looks up twelve ids sorted by resource name,
 * each in its own nesting level, so the first absent id decides the NullPointerException message.
 * Two ids, agree_content and btn_txt, are shared with the login binding; each binding searches
 * only the root passed to it.
 */
package com.rentevio.app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.rentevio.app.R;

public final class ActivitySettingBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootLayout;

    /**
     * TextView from R.id.agree_content, the first lookup in bind.
     */
    @NonNull
    public final TextView agreeContent;

    /**
     * TextView from R.id.btn_txt.
     */
    @NonNull
    public final TextView buttonText;

    /**
     * LinearLayout from R.id.debug_center_container.
     */
    @NonNull
    public final LinearLayout debugCenterContainer;

    /**
     * TextView from R.id.del_user.
     */
    @NonNull
    public final TextView deleteUserText;

    /**
     * Inner ConstraintLayout from R.id.logoutWrapper, separate from the root.
     */
    @NonNull
    public final ConstraintLayout logoutWrapper;

    /**
     * ImageView from R.id.user_avatar.
     */
    @NonNull
    public final ImageView userAvatar;

    /**
     * LinearLayout from R.id.user_info_container.
     */
    @NonNull
    public final LinearLayout userInfoContainer;

    /**
     * TextView from R.id.user_nickname.
     */
    @NonNull
    public final TextView userNickname;

    /**
     * LinearLayout from R.id.vip_expire_container.
     */
    @NonNull
    public final LinearLayout vipExpireContainer;

    /**
     * Declared as plain View, so any view class at R.id.vip_expire_line passes the implicit cast
     * in bind.
     */
    @NonNull
    public final View vipExpireLine;

    /**
     * TextView from R.id.vip_expire_value.
     */
    @NonNull
    public final TextView vipExpireValue;

    /**
     * TextView from R.id.vip_status_value, the last lookup in bind.
     */
    @NonNull
    public final TextView vipStatusValue;

    /**
     * Public: callers can build an instance directly, skipping the lookups bind performs;
     * arguments map to fields in declaration order.
     */
    public ActivitySettingBinding(@NonNull ConstraintLayout rootLayout,
            @NonNull TextView agreeContent,
            @NonNull TextView buttonText,
            @NonNull LinearLayout debugCenterContainer,
            @NonNull TextView deleteUserText,
            @NonNull ConstraintLayout logoutWrapper,
            @NonNull ImageView userAvatar,
            @NonNull LinearLayout userInfoContainer,
            @NonNull TextView userNickname,
            @NonNull LinearLayout vipExpireContainer,
            @NonNull View vipExpireLine,
            @NonNull TextView vipExpireValue,
            @NonNull TextView vipStatusValue) {
        this.rootLayout = rootLayout;
        this.agreeContent = agreeContent;
        this.buttonText = buttonText;
        this.debugCenterContainer = debugCenterContainer;
        this.deleteUserText = deleteUserText;
        this.logoutWrapper = logoutWrapper;
        this.userAvatar = userAvatar;
        this.userInfoContainer = userInfoContainer;
        this.userNickname = userNickname;
        this.vipExpireContainer = vipExpireContainer;
        this.vipExpireLine = vipExpireLine;
        this.vipExpireValue = vipExpireValue;
        this.vipStatusValue = vipStatusValue;
    }

    /**
     * Returns the ConstraintLayout that bind cast from its argument.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static ActivitySettingBinding bind(@NonNull View rootView) {
        // Set exactly once on any failing path, by the branch whose lookup returned null.
        int missingId;
        // Searches among the root's children and their descendants; a view whose class differs
        // from the declared type throws ClassCastException at this assignment.
        TextView agreeContent = ViewBindings.findChildViewById(rootView, R.id.agree_content);
        if (agreeContent == null) {
            missingId = R.id.agree_content;
        } else {
            TextView buttonText = ViewBindings.findChildViewById(rootView, R.id.btn_txt);
            if (buttonText == null) {
                missingId = R.id.btn_txt;
            } else {
                // Example: agree_content and btn_txt found, debug_center_container absent, so
                // missingId = R.id.debug_center_container and the nine later ids are skipped.
                LinearLayout debugCenterContainer = ViewBindings.findChildViewById(rootView, R.id.debug_center_container);
                if (debugCenterContainer == null) {
                    missingId = R.id.debug_center_container;
                } else {
                    TextView deleteUserText = ViewBindings.findChildViewById(rootView, R.id.del_user);
                    if (deleteUserText == null) {
                        missingId = R.id.del_user;
                    } else {
                        ConstraintLayout logoutWrapper = ViewBindings.findChildViewById(rootView, R.id.logoutWrapper);
                        if (logoutWrapper == null) {
                            missingId = R.id.logoutWrapper;
                        } else {
                            ImageView userAvatar = ViewBindings.findChildViewById(rootView, R.id.user_avatar);
                            if (userAvatar == null) {
                                missingId = R.id.user_avatar;
                            } else {
                                LinearLayout userInfoContainer = ViewBindings.findChildViewById(rootView, R.id.user_info_container);
                                if (userInfoContainer == null) {
                                    missingId = R.id.user_info_container;
                                } else {
                                    TextView userNickname = ViewBindings.findChildViewById(rootView, R.id.user_nickname);
                                    if (userNickname == null) {
                                        missingId = R.id.user_nickname;
                                    } else {
                                        LinearLayout vipExpireContainer = ViewBindings.findChildViewById(rootView, R.id.vip_expire_container);
                                        if (vipExpireContainer == null) {
                                            missingId = R.id.vip_expire_container;
                                        } else {
                                            View vipExpireLine = ViewBindings.findChildViewById(rootView, R.id.vip_expire_line);
                                            if (vipExpireLine == null) {
                                                missingId = R.id.vip_expire_line;
                                            } else {
                                                TextView vipExpireValue = ViewBindings.findChildViewById(rootView, R.id.vip_expire_value);
                                                if (vipExpireValue == null) {
                                                    missingId = R.id.vip_expire_value;
                                                } else {
                                                    TextView vipStatusValue = ViewBindings.findChildViewById(rootView, R.id.vip_status_value);
                                                    if (vipStatusValue != null) {
                                                        // Reached only with all twelve views non-null; the
                                                        // cast requires the layout root to be a
                                                        // ConstraintLayout.
                                                        return new ActivitySettingBinding((ConstraintLayout) rootView, agreeContent, buttonText, debugCenterContainer, deleteUserText, logoutWrapper, userAvatar, userInfoContainer, userNickname, vipExpireContainer, vipExpireLine, vipExpireValue, vipStatusValue);
                                                    }
                                                    missingId = R.id.vip_status_value;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Resolves missingId to its resource name for the message.
        String missingResource = rootView.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(missingResource));
    }
}
