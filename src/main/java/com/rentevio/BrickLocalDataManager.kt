package com.rentevio

import android.annotation.SuppressLint

@SuppressLint("StaticFieldLeak")
/**
 * 积木数据存储
 *
 */
object BrickLocalDataManager {

    /**
     * Held only in memory, so its contents are lost when the process ends. One map per brick id.
     */
    private var cache = HashMap<String, Any>()

    @Suppress("UNCHECKED_CAST")
    private fun dataOf(id: String): HashMap<String, Any?> =
        cache.getOrPut(id) { HashMap<String, Any?>() } as HashMap<String, Any?>

    /**
     * A copy, so a later putData does not change a map already handed out.
     */
    fun getAllData(id: String): Map<String, Any?> = HashMap(dataOf(id))

    fun getData(id: String, key: String): Any? = dataOf(id)[key]

    fun putData(id: String, key: String, value: String?) {
        dataOf(id)[key] = value
    }
}
