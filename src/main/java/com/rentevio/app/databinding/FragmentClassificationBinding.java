package com.rentevio.app.databinding;

import androidx.viewbinding.ViewBinding;

/**
 * Declares no view fields, so it gives callers no bound children.
 */
public final class FragmentClassificationBinding implements ViewBinding {}
