/*
 * Binds a LinearLayout screen holding a TextView, a CornerEditText input and a CornerTextView
 * submit control. bind resolves R.id.rhjh, R.id.submit and R.id.text in that order; the first
 * absent one is named in a NullPointerException, otherwise the three views are wrapped.
 */
package com.rentevio.app.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.base.corner.CornerEditText;
import com.base.corner.CornerTextView;
import com.rentevio.app.R;

public final class ActivityJihuomaBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootLayout;

    /**
     * Filled from R.id.rhjh.
     */
    @NonNull
    public final TextView rhjhText;

    @NonNull
    public final CornerTextView submitButton;

    /**
     * Filled from R.id.text, the same id the feedback binding uses for its text field.
     */
    @NonNull
    public final CornerEditText codeInput;

    public ActivityJihuomaBinding(@NonNull LinearLayout rootLayout,
            @NonNull TextView rhjhText,
            @NonNull CornerTextView submitButton,
            @NonNull CornerEditText codeInput) {
        this.rootLayout = rootLayout;
        this.rhjhText = rhjhText;
        this.submitButton = submitButton;
        this.codeInput = codeInput;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static ActivityJihuomaBinding bind(@NonNull View rootView) {
        // Holds the id of the first absent view; every path that does not return sets it exactly
        // once.
        int missingId;
        TextView rhjhText = ViewBindings.findChildViewById(rootView, R.id.rhjh);
        if (rhjhText == null) {
            missingId = R.id.rhjh;
        } else {
            CornerTextView submitButton = ViewBindings.findChildViewById(rootView, R.id.submit);
            if (submitButton == null) {
                missingId = R.id.submit;
            } else {
                CornerEditText codeInput = ViewBindings.findChildViewById(rootView, R.id.text);
                if (codeInput != null) {
                    return new ActivityJihuomaBinding((LinearLayout) rootView, rhjhText, submitButton, codeInput);
                }
                missingId = R.id.text;
            }
        }
        // Example: rhjh and submit present, text absent, so missingId = R.id.text and the message
        // ends with its resource name.
        String missingResource = rootView.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(missingResource));
    }
}
