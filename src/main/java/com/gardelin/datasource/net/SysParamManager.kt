/*
 * Holds process-wide parameters in two maps: static providers run once at registration and only
 * their result is kept, while dynamic providers are stored and re-run on every getSysParams call.
 */
package com.gardelin.datasource.net

object SysParamManager {
    private val staticParams = hashMapOf<String, Any>()
    private val dynamicDataProvider = hashMapOf<String, () -> Any>()


    /**
     * 注册一个数据源
     */
    fun registerStaticParamProvider(key: String, p: () -> Any) {
        staticParams[key] = p()
    }

    /**
     * 注册一个动态数据源
     */
    fun registerDynamicParamProvider(key: String, p: () -> Any) {
        dynamicDataProvider[key] = p
    }

    /**
     * 获取系统数据
     */
    fun getSysParams(): Map<String, Any> {
        val data = HashMap<String, Any>(staticParams)
        // Dynamic values go in after the static copy, so a key registered both ways returns the
        // dynamic value.
        dynamicDataProvider.forEach { (k, p) ->
            data[k] = p()
        }
        return data
    }
}
