package com.gardelin.lib.vparser

/**
 * Legacy getter of `__name` values; React.init sets it.
 */
object InnerParamMap {
    var iResult: ((String) -> Any?)? = null
}
