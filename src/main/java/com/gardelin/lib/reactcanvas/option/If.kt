/*
 * Replaces the op with its parsed child items when the val property is true; otherwise, or when
 * there are no children, it returns null.
 */
package com.gardelin.lib.reactcanvas.option

import com.gardelin.lib.reactcanvas.ReactCell
import com.gardelin.lib.reactcanvas.ReactParser
import com.gardelin.lib.reactcanvas.util.ParamsUtil

class If : Option {
    override fun doAction(
        prop: Map<*, *>?,
        data: HashMap<String, Any>?,
        react: List<ReactCell>?,
        reactBean: ReactCell?
    ): MutableList<ReactCell>? {
        if (ParamsUtil.isEmpty(react) || !ParamsUtil.isTrue(prop, data, "val")) return null
        return ReactParser.parseItemsOptions(react!!, data).toMutableList()
    }
}
