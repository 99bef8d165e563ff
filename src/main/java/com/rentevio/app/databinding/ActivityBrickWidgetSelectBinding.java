package com.rentevio.app.databinding;

import androidx.viewbinding.ViewBinding;

/**
 * Holds no view references and offers callers no bind method.
 */
public final class ActivityBrickWidgetSelectBinding implements ViewBinding {}
