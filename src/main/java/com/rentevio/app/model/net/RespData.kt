/*
 * Server reply envelope where code 0 means success; the JvmName keeps the property's getter from
 * clashing with isSuccess().
 */
package com.rentevio.app.model.net

import androidx.annotation.Keep

@Keep
class RespData<T>(
  var code: Int = 0,
  var msg: String? = "",
  var data: T?
) {
  fun isSuccess() = code == 0

  val isSuccess: Boolean @JvmName("getIsSuccess") get() = code == 0

  override fun toString(): String {
    return "RespData(code=$code, msg=$msg, data=$data)"
  }

}
