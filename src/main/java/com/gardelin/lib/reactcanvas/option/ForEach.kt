/*
 * Expands a list of template cells once for each item of a collection and collects the parsed
 * cells in item order. The "items" value is first turned into a flat list: list and array elements
 * are taken as they are, map entries become key/value maps, and any other single value becomes a
 * one-item list. Before each item is parsed, its position and value are written into the shared
 * data map, so the templates can read them. The data map is changed in place, and the last item's
 * loop values stay in it after the call returns.
 */
package com.gardelin.lib.reactcanvas.option

import android.text.TextUtils
import com.gardelin.lib.reactcanvas.ReactCell
import com.gardelin.lib.reactcanvas.ReactParser
import com.gardelin.lib.reactcanvas.util.ParamsUtil

class ForEach : Option {
    override fun doAction(
        prop: Map<*, *>?,
        data: HashMap<String, Any>?,
        react: List<ReactCell>?,
        reactBean: ReactCell?
    ): MutableList<ReactCell>? {
        // Returns null, not an empty list, when ParamsUtil finds the template list empty or when
        // "items" resolves to null.
        if (ParamsUtil.isEmpty(react)) return null
        val items = ParamsUtil.get(prop, data, "items") ?: return null
        // The key is optional; the 3-argument getString would throw without it.
        val key = if (prop?.containsKey("key") == true) ParamsUtil.getString(prop, data, "key") else null
        val index = ParamsUtil.getString(prop, data, "index", "__index")
        val itemsList: MutableList<Any?> = ArrayList()
        if (items is List<*>) {
            itemsList.addAll(items)
        } else if (items is Array<*>) {
            itemsList.addAll(items.toList())
        } else if (items is Map<*, *>) {
            // each map entry becomes an item with "key" and "value" fields
            items.entries.forEach {
                val itemsMap: HashMap<String?, Any?> = HashMap()
                itemsMap["key"] = it.key
                itemsMap["value"] = it.value
                itemsList.add(itemsMap)
            }
        } else {
            // Any other value, such as a string or number, makes the templates render exactly
            // once.
            itemsList.add(items)
        }

        val newReactList: MutableList<ReactCell> = ArrayList()
        for (i in itemsList.indices) {
            val value: Any? = itemsList[i]
            // The position is written before parsing, so items [a, b] give 0 on the first pass and
            // 1 on the second.
            data?.put(index!!, i)
            if (!TextUtils.isEmpty(key)) {
                // A null item removes the key, so the value from the previous pass does not carry
                // into this one.
                if (value != null) data?.put(key!!, value) else data?.remove(key!!)
            }
            // Each pass parses the whole template list against the current data, and its results
            // are appended after those of earlier items.
            newReactList
                .addAll(ReactParser.parseItemsOptions(react!!, data))
        }
        return newReactList
    }
}
