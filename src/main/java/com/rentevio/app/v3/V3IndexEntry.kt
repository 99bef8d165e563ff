/*
 * Defines the immutable catalog entry that V3Catalog returns, with a lenient parser from a Gson
 * JsonObject. Only the id is required; the other fields fall back to "" or 0.
 */
package com.rentevio.app.v3

import com.google.gson.JsonObject

/**
 * V3 模板目录条目。
 */
data class V3IndexEntry(
    val id: Long,
    val title: String,
    val type: String,
    val url: String,
    val layout: Int,
    val updateTime: Long,
) {
    companion object {
        /**
         * 从 JsonObject 解析；id 缺失或无法解析返回 null。
         * id 先按字符串解析，失败再按数值读取；数值字段解析失败时取 0。
         */
        fun fromJson(o: JsonObject): V3IndexEntry? {
            val id = o.get("id").let { idEl ->
                idEl ?: return null
                // For a numeric id such as 42.0, asString gives "42.0", which toLongOrNull
                // rejects, so asLong then yields 42.
                idEl.asString.toLongOrNull() ?: runCatching { idEl.asLong }.getOrNull() ?: return null
            }
            return V3IndexEntry(
                id = id,
                title = optString(o, "title"),
                type = optString(o, "type"),
                url = optString(o, "url"),
                layout = optInt(o, "layout"),
                updateTime = optLong(o, "updateTime"),
            )
        }

        private fun optString(obj: JsonObject, key: String): String =
            obj.get(key)?.takeUnless { it.isJsonNull }?.asString ?: ""
        /**
         * A value that is present but not numeric, such as "abc", makes asInt throw, and
         * runCatching turns that into 0.
         */
        private fun optInt(obj: JsonObject, key: String): Int =
            obj.get(key)?.takeUnless { it.isJsonNull }?.let { runCatching { it.asInt }.getOrNull() } ?: 0
        private fun optLong(obj: JsonObject, key: String): Long =
            obj.get(key)?.takeUnless { it.isJsonNull }?.let { runCatching { it.asLong }.getOrNull() } ?: 0L
    }
}
