package com.rentevio.app.databinding;

import androidx.viewbinding.ViewBinding;

/**
 * Declares no view fields and no inflate or bind methods.
 */
public final class ActivityWebSheetBinding implements ViewBinding {}
