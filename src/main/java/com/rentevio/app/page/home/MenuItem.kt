/*
 * One menu entry: drawable icon, value, label, vip flag defaulting false.
 */
package com.rentevio.app.page.home

import androidx.annotation.DrawableRes
import androidx.annotation.Keep

@Keep
class MenuItem(@DrawableRes val icon:Int,val value:Int,val label:String,val vip:Boolean=false) {

}
