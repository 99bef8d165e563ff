/*
 * Bundles one render's bitmap with its data context, URLs, interval and timings.
 */
package com.rentevio.app.v3

import android.graphics.Bitmap

data class V3RenderResult(
    val bitmap: Bitmap,
    val dataContext: Map<*, *>,
    val url: String,
    val editUrl: String,
    val minIntervalMs: Int,
    val dataMs: Long,
    val renderMs: Long,
)
