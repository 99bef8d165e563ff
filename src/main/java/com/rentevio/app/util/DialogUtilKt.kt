/*
 * Shows the shared loading dialog on this Activity and returns it.
 */
package com.rentevio.app.util

import android.app.Activity
import android.app.Dialog

fun Activity.showLoadingDialogForActivity(): Dialog {
    return DialogUtil.showLoadingDialog(this)
}
