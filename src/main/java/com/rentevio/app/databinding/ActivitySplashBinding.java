package com.rentevio.app.databinding;

import androidx.viewbinding.ViewBinding;

/**
 * Declares no view fields, constructor or bind method here.
 */
public final class ActivitySplashBinding implements ViewBinding {}
