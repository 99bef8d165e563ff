/*
 * Binds the pay screen, a ScrollView root with two TextViews, a submit Button and a LinearLayout
 * named vipTypes. bind resolves R.id.fwxy, R.id.pay_check, R.id.submit and R.id.vip_types in that
 * order and stops at the first one absent.
 */
package com.rentevio.app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.rentevio.app.R;

public final class ActivityPayBinding implements ViewBinding {
    @NonNull
    public final ScrollView scrollView;

    /**
     * TextView from R.id.fwxy.
     */
    @NonNull
    public final TextView fwxyText;

    /**
     * TextView from R.id.pay_check.
     */
    @NonNull
    public final TextView payCheckText;

    @NonNull
    public final Button submitButton;

    /**
     * LinearLayout from R.id.vip_types.
     */
    @NonNull
    public final LinearLayout vipTypes;

    public ActivityPayBinding(@NonNull ScrollView scrollView,
            @NonNull TextView fwxyText,
            @NonNull TextView payCheckText,
            @NonNull Button submitButton,
            @NonNull LinearLayout vipTypes) {
        this.scrollView = scrollView;
        this.fwxyText = fwxyText;
        this.payCheckText = payCheckText;
        this.submitButton = submitButton;
        this.vipTypes = vipTypes;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return scrollView;
    }

    @NonNull
    public static ActivityPayBinding bind(@NonNull View rootView) {
        int missingId;
        TextView fwxyText = ViewBindings.findChildViewById(rootView, R.id.fwxy);
        if (fwxyText == null) {
            missingId = R.id.fwxy;
        } else {
            TextView payCheckText = ViewBindings.findChildViewById(rootView, R.id.pay_check);
            if (payCheckText == null) {
                missingId = R.id.pay_check;
            } else {
                // R.id.submit is typed Button here but CornerTextView in the feedback and jihuoma
                // bindings; each binding casts to its own type, so only the view in this layout
                // matters.
                Button submitButton = ViewBindings.findChildViewById(rootView, R.id.submit);
                if (submitButton == null) {
                    missingId = R.id.submit;
                } else {
                    LinearLayout vipTypes = ViewBindings.findChildViewById(rootView, R.id.vip_types);
                    if (vipTypes != null) {
                        return new ActivityPayBinding((ScrollView) rootView, fwxyText, payCheckText, submitButton, vipTypes);
                    }
                    missingId = R.id.vip_types;
                }
            }
        }
        // Example: fwxy and pay_check found, submit absent, so missingId = R.id.submit and
        // vip_types is never searched.
        String missingResource = rootView.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(missingResource));
    }
}
