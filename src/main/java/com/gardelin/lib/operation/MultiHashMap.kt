package com.gardelin.lib.operation

/**
 * Own entries take precedence. Lookups fall through to pendingMaps in list order.
 */
class MultiHashMap<T, K> : HashMap<T, K> {

    val pendingMaps = ArrayList<Map<T, K>>()

    constructor() : super()

    constructor(vararg mapList: Map<T, K>) : super() {
        pendingMaps.addAll(mapList)
    }

    /**
     * 清空 pendingMaps 并返回自身。
     */
    fun clearAndGet(): HashMap<T, K> {
        // Only the fallback maps are dropped, and the map's own entries are kept.
        pendingMaps.clear()
        return this
    }

    /**
     * 合并 pendingMaps 与自身内容，自身内容优先。
     */
    fun flatten(): Map<T, K> {
        val result = LinkedHashMap<T, K>()
        // pendingMaps 中同一个 key 只保留最先出现的值; a nested MultiHashMap is flattened first,
        // so its own pending maps are kept as get() sees them.
        for (map in pendingMaps) {
            for (entry in (map as? MultiHashMap<T, K>)?.flatten() ?: map) {
                // The first pending map holding a key wins, unlike putAll, where the last one
                // wins.
                if (!result.containsKey(entry.key)) {
                    result[entry.key] = entry.value
                }
            }
        }
        // 自身内容覆盖 pendingMaps 中的值
        result.putAll(this)
        return result
    }

    override fun get(key: T): K? {
        // 自身路径
        val value = super.get(key)
        // A null stored in this map counts as absent, so the pending maps are still consulted.
        if (value != null) return value
        // 找顶层是否有
        for (map in pendingMaps) {
            val value = map[key]
            if (value != null) return value
        }
        return null
    }
}
