/*
 * Converts dp to whole pixels via display density, rounding to nearest; needs ContextHolder.init
 * first.
 */
package com.rentevio.app.expend

import android.util.TypedValue

fun Int.dpToPx(): Int {
    val metrics = ContextHolder.context.resources.displayMetrics
    return (TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        this.toFloat(),
        metrics
    ) + 0.5f).toInt()
}
