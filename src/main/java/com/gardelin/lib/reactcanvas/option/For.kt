/*
 * Repeats the child items count times and joins the results. Before each parse it writes the loop
 * index into data under the index key, which defaults to __index.
 */
package com.gardelin.lib.reactcanvas.option

import com.gardelin.lib.reactcanvas.ReactCell
import com.gardelin.lib.reactcanvas.ReactParser
import com.gardelin.lib.reactcanvas.util.ParamsUtil

class For : Option {
    override fun doAction(
        prop: Map<*, *>?,
        data: HashMap<String, Any>?,
        react: List<ReactCell>?,
        reactBean: ReactCell?
    ): MutableList<ReactCell>? {
        if (ParamsUtil.isEmpty(react)) return null
        val count = ParamsUtil.getInt(prop, data, "count")
        val index = ParamsUtil.getString(prop, data, "index", "__index")
        val newReactList: MutableList<ReactCell> = ArrayList()
        for (i in 0 until count) {
            // After the loop, data keeps the last index; with null data the index is never
            // recorded, and a count of 0 gives an empty list, not null.
            data?.put(index, i)
            newReactList.addAll(ReactParser.parseItemsOptions(react!!, data))
        }
        return newReactList
    }
}
