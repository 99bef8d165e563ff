/*
 * Wraps a paged list response: code 0 means success, and a null or empty rows list ends paging.
 */
package com.rentevio.app.model.net

class RespRows<T> (var code:Int=0,var msg:String="",var rows:List<T>?,var total:Long = 0) {

    var index:Int = 1

    fun isSuccess() = code == 0;

    fun hasNext() = rows?.isNotEmpty() ?: false

    override fun toString()="RespData(code=$code, msg=$msg, data=$rows)"

}
