package com.rentevio.app.util

import android.app.Activity
import android.content.Context
import android.widget.Toast
import es.dmoral.toasty.Toasty

/**
 * Each Activity extension forwards to its Context version. A null message shows nothing.
 */
fun Activity.showBottomToastOnActivity(message:String?){
    showBottomToast(this, message)
}
fun showBottomToast(context:Context,message:String?){
    if (message != null) {
        val tst = Toasty.b(context, message, Toast.LENGTH_SHORT, false)
        // yOffset is in pixels: 100 here, 200 in the other variants.
        tst.setGravity(android.view.Gravity.BOTTOM, 0, 100)
        tst.show()
    }
}

fun Activity.showStyledToastOnActivity(message:String?){
    showStyledToast(this,message)
}
fun showStyledToast(context:Context,message:String?){
    if (message != null) {
        val tst = Toasty.c(context, message, Toast.LENGTH_SHORT, false)
        tst.setGravity(android.view.Gravity.BOTTOM, 0, 200)
        tst.show()
    }
}

fun Activity.showAltToastOnActivity(message:String?){
    showAltToast(this,message)
}
fun showAltToast(context:Context,message:String?){
    if (message != null) {
        val tst = Toasty.d(context, message, Toast.LENGTH_SHORT, false)
        tst.setGravity(android.view.Gravity.BOTTOM, 0, 200)
        tst.show()
    }
}

fun Activity.showOtherToastOnActivity(message:String?){
    showOtherToast(this,message)
}
fun showOtherToast(context:Context,message:String?){
    if (message != null) {
        val tst = Toasty.e(context, message, Toast.LENGTH_SHORT, false)
        tst.setGravity(android.view.Gravity.BOTTOM, 0, 200)
        tst.show()
    }
}
