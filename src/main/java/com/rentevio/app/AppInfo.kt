/*
 * Update reply from the server; forceUpdate treats force "1" as mandatory.
 */
package com.rentevio.app

import androidx.annotation.Keep

@Keep
data class AppInfo(var txt: String, var verName: String, var url: String, var force: String) {
    fun forceUpdate() = force == "1"
}
