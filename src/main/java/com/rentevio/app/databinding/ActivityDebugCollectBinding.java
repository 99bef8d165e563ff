/*
 * Binds the debug collect screen: a LinearLayout root with flush and refresh buttons and a
 * TextView for a snapshot. bind, the only factory besides the public constructor, takes an
 * inflated root and resolves flushButton, refreshButton and snapshotText in that order.
 */
package com.rentevio.app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.rentevio.app.R;

public final class ActivityDebugCollectBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootLayout;

    @NonNull
    public final Button flushButton;

    @NonNull
    public final Button refreshButton;

    @NonNull
    public final TextView snapshotText;

    public ActivityDebugCollectBinding(@NonNull LinearLayout rootLayout,
            @NonNull Button flushButton,
            @NonNull Button refreshButton,
            @NonNull TextView snapshotText) {
        this.rootLayout = rootLayout;
        this.flushButton = flushButton;
        this.refreshButton = refreshButton;
        this.snapshotText = snapshotText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static ActivityDebugCollectBinding bind(@NonNull View rootView) {
        // Set on whichever branch finds a view absent; each nesting level is reached only when the
        // lookup above it succeeded, so exactly one assignment runs before the throw.
        int missingId;
        Button flushButton = ViewBindings.findChildViewById(rootView, R.id.flushButton);
        if (flushButton == null) {
            missingId = R.id.flushButton;
        } else {
            Button refreshButton = ViewBindings.findChildViewById(rootView, R.id.refreshButton);
            if (refreshButton == null) {
                missingId = R.id.refreshButton;
            } else {
                TextView snapshotText = ViewBindings.findChildViewById(rootView, R.id.snapshotText);
                // The only return: all three views are non-null here.
                if (snapshotText != null) {
                    return new ActivityDebugCollectBinding((LinearLayout) rootView, flushButton, refreshButton, snapshotText);
                }
                missingId = R.id.snapshotText;
            }
        }
        // For example, a missing refreshButton leaves missingId = R.id.refreshButton, and its
        // resource name is appended to the message.
        String missingResource = rootView.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(missingResource));
    }
}
