/*
 * Wraps the full list of menu groups as one value.
 */
package com.rentevio.app.page.home

import androidx.annotation.Keep

@Keep
class MenuData(val groups:List<MenuGroup>) {

}
