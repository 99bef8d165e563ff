/*
 * Binds the feedback screen: a LinearLayout root with a CornerEditText for text and a
 * CornerTextView submit control. bind checks R.id.submit first, then R.id.text, throwing for the
 * first absent one.
 */
package com.rentevio.app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.base.corner.CornerEditText;
import com.base.corner.CornerTextView;
import com.rentevio.app.R;

public final class ActivityFeedBackBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootLayout;

    @NonNull
    public final CornerTextView submitButton;

    /**
     * Looked up from R.id.text in bind.
     */
    @NonNull
    public final CornerEditText feedbackText;

    public ActivityFeedBackBinding(@NonNull LinearLayout rootLayout,
            @NonNull CornerTextView submitButton,
            @NonNull CornerEditText feedbackText) {
        this.rootLayout = rootLayout;
        this.submitButton = submitButton;
        this.feedbackText = feedbackText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static ActivityFeedBackBinding bind(@NonNull View rootView) {
        // submitButton comes from R.id.submit and is typed CornerTextView; if that id held another
        // view class, the implicit cast would throw ClassCastException instead of the
        // NullPointerException below.
        CornerTextView submitButton = ViewBindings.findChildViewById(rootView, R.id.submit);
        if (submitButton == null) {
            String missingResource = rootView.getResources().getResourceName(R.id.submit);
            throw new NullPointerException("Missing required view with ID: ".concat(missingResource));
        }
        // Example: if submit exists but text does not, the first check passes and the message
        // below names R.id.text.
        CornerEditText feedbackText = ViewBindings.findChildViewById(rootView, R.id.text);
        if (feedbackText != null) {
            return new ActivityFeedBackBinding((LinearLayout) rootView, submitButton, feedbackText);
        }
        String missingResource = rootView.getResources().getResourceName(R.id.text);
        throw new NullPointerException("Missing required view with ID: ".concat(missingResource));
    }
}
