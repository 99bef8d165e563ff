/*
 * Holds a parsed widget bundle and builds it from a map of decoded JSON. fromMap requires id,
 * scene, rc and rc.cells, and throws IllegalArgumentException when any of them is missing or has
 * the wrong type. Every optional field falls back to an empty or zero default. Numbers may arrive
 * as doubles from Gson's map parsing, so id and refreshInterval are converted explicitly.
 */
package com.rentevio.app.v3

import com.google.gson.Gson
import com.gardelin.lib.actionflow.ActionConfig

/**
 * 后端下发的 V3 Widget Bundle 解析后的结构。
 *
 * 字段：
 *  - [id]：小部件 id
 *  - [scene]：场景对象
 *  - [rcCells]：rc.cells 数组
 *  - [depends]：解析为 [ActionConfig] 列表
 *  - [defaultParams]：默认参数 map
 *  - [previewData]：预览数据
 *  - [url]：模板地址
 *  - [refreshInterval]：refreshPolicy.minInterval，缺省为 0
 */
class V3Bundle(
    val id: String,
    val scene: Map<String, Any?>,
    val rcCells: List<Any?>,
    val depends: List<ActionConfig>,
    val defaultParams: Map<String, Any?>,
    val previewData: Map<String, Any?>,
    val url: String,
    /**
     * 用户配置页地址（editUrl 或 edit_url），缺省为空串。
     */
    val editUrl: String,
    val refreshInterval: Int
) {
    companion object {
        /**
         * Shared Gson instance, used only for the depends round trip.
         */
        private val GSON = Gson()

        @Suppress("UNCHECKED_CAST")
        fun fromMap(map: Map<String, Any?>): V3Bundle {
            // A numeric id goes through toLong, so a Gson double such as 42.0 becomes "42" rather
            // than "42.0"; fractions are truncated, and any other type uses toString.
            val id = (map["id"]?.let { if (it is Number) it.toLong().toString() else it.toString() }
                ?: throw IllegalArgumentException("V3Bundle 缺 id"))
            // A value of the wrong type fails the safe cast and is reported the same way as a
            // missing key.
            val scene = (map["scene"] as? Map<String, Any?>)
                ?: throw IllegalArgumentException("V3Bundle 缺 scene")
            val rcMap = (map["rc"] as? Map<String, Any?>)
                ?: throw IllegalArgumentException("V3Bundle 缺 rc")
            val cells = (rcMap["cells"] as? List<Any?>)
                ?: throw IllegalArgumentException("V3Bundle 缺 rc.cells")
            val defaultParams = (map["defaultParams"] as? Map<String, Any?>) ?: emptyMap()
            val previewData = (map["previewData"] as? Map<String, Any?>) ?: emptyMap()
            val url = map["url"]?.toString() ?: ""
            // The camelCase key wins; edit_url is read only when editUrl is absent or null.
            val editUrl = (map["editUrl"] ?: map["edit_url"])?.toString() ?: ""

            // A minInterval of 30.0 gives 30; a missing policy, a missing key or a non-number
            // gives 0.
            val refreshInterval = ((map["refreshPolicy"] as? Map<String, Any?>)?.get("minInterval")
                as? Number)?.toInt() ?: 0

            // The list of maps is written back to JSON and read as an ActionConfig array, so each
            // element's keys bind to ActionConfig through Gson's field mapping. Anything that is
            // not a list, such as a string that was never decrypted, yields an empty list.
            val depends: List<ActionConfig> = when (val d = map["depends"]) {
                is List<*> -> GSON.fromJson<Array<ActionConfig>>(
                    GSON.toJson(d),
                    Array<ActionConfig>::class.java
                )?.toList() ?: emptyList()
                else -> emptyList()
            }

            return V3Bundle(
                id = id,
                scene = scene,
                rcCells = cells,
                depends = depends,
                defaultParams = defaultParams,
                previewData = previewData,
                url = url,
                editUrl = editUrl,
                refreshInterval = refreshInterval
            )
        }
    }
}
