/*
 * Two-level menu model in which each menu holds its id, name, parent id and child items; @Keep
 * protects it from shrinking.
 */
package com.rentevio.app.model

import androidx.annotation.Keep

@Keep
data class Menu(
    val menuID: Int,
    val menuName: String,
    val items: List<Item>,
    val parentID: Int
) {
    @Keep
    data class Item(
        val menuID: Int,
        val menuName: String,
        val parentID: Int
    )
}
