package com.rentevio.app.databinding;

import androidx.viewbinding.ViewBinding;

/**
 * Declares no view fields, constructor or bind method of its own.
 */
public final class ActivityWantBinding implements ViewBinding {}
