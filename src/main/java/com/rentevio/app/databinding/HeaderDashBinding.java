package com.rentevio.app.databinding;

import androidx.viewbinding.ViewBinding;

/**
 * Has no fields or factory methods, so nothing is bound through it.
 */
public final class HeaderDashBinding implements ViewBinding {}
