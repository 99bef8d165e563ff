package com.rentevio

import android.annotation.SuppressLint

@SuppressLint("StaticFieldLeak")
/**
 * 积木数据存储
 *
 */
object BrickLocalDataManager {

    /**
     * Held only in memory, so its contents are lost when the process ends.
     */
    private var cache = HashMap<String, Any>()
}
