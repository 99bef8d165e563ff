/*
 * Turns a widget id into a V3Bundle, reading the local store first and falling back to the
 * network. parseBundle decodes the JSON, decrypts rc and depends when enc is 1, and hands the map
 * to V3Bundle.fromMap. load seeds the store before looking up the id, and it deletes a cached
 * entry that fails to parse.
 */
package com.rentevio.app.v3

import com.google.gson.Gson
import com.rentevio.app.brick.util.SecurityUtil
import com.rentevio.app.model.net.AppApi

/**
 * V3 Bundle 加载入口。
 *
 * 解析顺序（cache-first）：
 *   1. 优先 [V3BundleStore] 的缓存
 *   2. 缺省再远端拉取，成功后落缓存
 */
object V3BundleLoader {

    private val GSON = Gson()

    /**
     * 解析 bundle JSON → [V3Bundle]。
     *
     * enc=1 时 rc / depends 为密文字符串，先解密回明文再交给 [V3Bundle]。
     */
    @Suppress("UNCHECKED_CAST")
    fun parseBundle(serverJson: String): V3Bundle {
        // Gson yields a mutable map here, which lets decrypted values replace the encrypted
        // strings in place.
        val raw = GSON.fromJson(serverJson, Map::class.java) as MutableMap<String, Any?>
        // enc is parsed as a double, so 1.0 becomes 1; a missing enc means the fields are plain.
        // Only string values are decrypted, and maps pass through unchanged.
        val enc = (raw["enc"] as? Number)?.toInt() ?: 0
        if (enc == 1) {
            (raw["rc"] as? String)?.let { token ->
                val plain = SecurityUtil.decrypt("mofang-v3-rc", token)
                // An empty result counts as failure; otherwise Gson would turn the empty text into
                // null and fromMap would report rc as missing.
                if (plain.isEmpty()) throw IllegalStateException("v3 rc 解密失败")
                raw["rc"] = GSON.fromJson(plain, Map::class.java)
            }
            (raw["depends"] as? String)?.let { token ->
                val plain = SecurityUtil.decrypt("mofang-v3-data", token)
                if (plain.isEmpty()) throw IllegalStateException("v3 depends 解密失败")
                raw["depends"] = GSON.fromJson(plain, List::class.java)
            }
        }
        return V3Bundle.fromMap(raw)
    }

    /** 纯远端拉一次 v3Widget → server bundle JSON，不落缓存不解析。 */
    suspend fun fetchServerBundleJson(id: Long): String {
        val resp = AppApi.service.v3Widget(id)
        val data = resp.data
            ?: throw IllegalStateException("v3 widget 响应空 code=${resp.code}")
        // The data field is returned in its string form; load stores this exact text and later
        // parses it.
        return data.toString()
    }

    /**
     * 加载 widget bundle：
     *   1. 优先 [V3BundleStore.getBundle]，命中即解析返回
     *   2. 缺省再远端拉取 → 落缓存 → 解析
     */
    suspend fun load(id: Long): V3Bundle {
        // Seeding runs before the lookup, so an entry added by trySeed can be hit on this same
        // call.
        V3BundleStore.trySeed()
        V3BundleStore.getBundle(id)?.let { cached ->
            try {
                return parseBundle(cached)
            } catch (_: Throwable) {
                // 缓存坏了，丢掉当未命中处理，落到远端兜底
                V3BundleStore.deleteBundle(id)
            }
        }
        val raw = fetchServerBundleJson(id)
        // The raw text is saved before parsing, so a response that fails to parse is still stored
        // and then thrown on. The next load deletes it in the cache branch and fetches again.
        V3BundleStore.saveBundle(id, raw)
        return parseBundle(raw)
    }
}
