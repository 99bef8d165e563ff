/*
 * Holds one titled group of menu items plus a mutable select.
 */
package com.rentevio.app.page.home

import androidx.annotation.Keep

@Keep
class MenuGroup(val title:String,var select:Int, val items:List<MenuItem>) {

}
