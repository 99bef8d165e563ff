/*
 * Shows short Toasty toasts in four styles: error, info, success and warning. Each style comes as
 * a Context function anchored near the bottom edge, an Activity extension that posts that function
 * to the UI thread, and a plain variant left at the default position. The fourth argument, false,
 * turns off Toasty's icon, and showLoading returns the dialog from the activity's
 * showLoadingDialogForActivity.
 */
package com.rentevio.app.util

import android.app.Activity
import android.content.Context
import android.widget.Toast
import es.dmoral.toasty.Toasty

/**
 * Each Activity extension forwards to its Context version on the UI thread. A null message shows
 * nothing.
 */
fun Activity.showBottomToastOnActivity(message:String?){
    runOnUiThread { showBottomToast(this, message) }
}
/**
 * Uses a 100 px bottom offset, so it sits lower on screen than the other anchored styles, which
 * use 200 px.
 */
fun showBottomToast(context:Context,message:String?){
    if (message != null) {
        val tst = Toasty.error(context, message, Toast.LENGTH_SHORT, false)
        tst.setGravity(android.view.Gravity.BOTTOM, 0, 100)
        tst.show()
    }
}

fun Activity.showStyledToastOnActivity(message:String?){
    runOnUiThread { showStyledToast(this,message) }
}
/**
 * Gravity is applied before show so the bottom placement with a 200 px offset takes effect.
 */
fun showStyledToast(context:Context,message:String?){
    if (message != null) {
        val tst = Toasty.info(context, message, Toast.LENGTH_SHORT, false)
        tst.setGravity(android.view.Gravity.BOTTOM, 0, 200)
        tst.show()
    }
}

fun Activity.showAltToastOnActivity(message:String?){
    runOnUiThread { showAltToast(this,message) }
}
fun showAltToast(context:Context,message:String?){
    if (message != null) {
        val tst = Toasty.success(context, message, Toast.LENGTH_SHORT, false)
        tst.setGravity(android.view.Gravity.BOTTOM, 0, 200)
        tst.show()
    }
}

fun Activity.showOtherToastOnActivity(message:String?){
    runOnUiThread { showOtherToast(this,message) }
}
fun showOtherToast(context:Context,message:String?){
    if (message != null) {
        val tst = Toasty.warning(context, message, Toast.LENGTH_SHORT, false)
        tst.setGravity(android.view.Gravity.BOTTOM, 0, 200)
        tst.show()
    }
}

/**
 * Unlike the anchored variants, these four keep Toasty's default placement and do not switch
 * threads, so callers must already be on a thread that can show a toast.
 */
fun showError(context: Context, message: String?) {
    if (message != null) Toasty.error(context, message, Toast.LENGTH_SHORT, false).show()
}

fun showInfo(context: Context, message: String?) {
    if (message != null) Toasty.info(context, message, Toast.LENGTH_SHORT, false).show()
}

fun showSuccess(context: Context, message: String?) {
    if (message != null) Toasty.success(context, message, Toast.LENGTH_SHORT, false).show()
}

fun showWarning(context: Context, message: String?) {
    if (message != null) Toasty.warning(context, message, Toast.LENGTH_SHORT, false).show()
}

/**
 * Returns the Dialog so the caller keeps a handle to close it.
 */
fun showLoading(activity: Activity): android.app.Dialog = activity.showLoadingDialogForActivity()
