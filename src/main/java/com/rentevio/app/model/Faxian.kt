/*
 * Holds a title, description, url and list of Brick, with an optional adKey.
 */
package com.rentevio.app.model

data class Faxian(var title:String, var desc:String, var url:String, var bricks:List<Brick>,
             var adKey:String? = null)
