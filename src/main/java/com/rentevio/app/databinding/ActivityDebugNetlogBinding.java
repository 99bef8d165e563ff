/*
 * Binds the netlog debug screen: clear and refresh buttons over a ListView named logList. bind
 * takes an inflated root and looks up clearButton, logList and refreshButton in that order,
 * returning a binding only when all three exist.
 */
package com.rentevio.app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.rentevio.app.R;

public final class ActivityDebugNetlogBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootLayout;

    @NonNull
    public final Button clearButton;

    @NonNull
    public final ListView logList;

    @NonNull
    public final Button refreshButton;

    public ActivityDebugNetlogBinding(@NonNull LinearLayout rootLayout,
            @NonNull Button clearButton,
            @NonNull ListView logList,
            @NonNull Button refreshButton) {
        this.rootLayout = rootLayout;
        this.clearButton = clearButton;
        this.logList = logList;
        this.refreshButton = refreshButton;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static ActivityDebugNetlogBinding bind(@NonNull View rootView) {
        // Assigned in exactly one branch on any failing path; the single throw at the end reads
        // it.
        int missingId;
        Button clearButton = ViewBindings.findChildViewById(rootView, R.id.clearButton);
        if (clearButton == null) {
            missingId = R.id.clearButton;
        } else {
            // Reached only after clearButton was found, so a null here points at R.id.logList
            // alone.
            ListView logList = ViewBindings.findChildViewById(rootView, R.id.logList);
            if (logList == null) {
                missingId = R.id.logList;
            } else {
                Button refreshButton = ViewBindings.findChildViewById(rootView, R.id.refreshButton);
                // R.id.refreshButton is also required by the collect debug binding; each lookup
                // searches only the root passed in, so the two never interfere.
                if (refreshButton != null) {
                    return new ActivityDebugNetlogBinding((LinearLayout) rootView, clearButton, logList, refreshButton);
                }
                missingId = R.id.refreshButton;
            }
        }
        // getResourceName turns the numeric id into its resource name so the message is readable.
        String missingResource = rootView.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(missingResource));
    }
}
