package com.gardelin.lib.reactcanvas.option

import com.gardelin.lib.reactcanvas.ReactCell
import com.gardelin.lib.reactcanvas.util.ParamsUtil

/**
 * Writes value under key into the shared data; later items see it.
 */
class Set : Option {
    override fun doAction(
        prop: Map<*, *>?,
        data: HashMap<String, Any>?,
        react: List<ReactCell>?,
        reactBean: ReactCell?
    ): MutableList<ReactCell>? {
        val value = ParamsUtil.get(prop, data, "value") ?: return null
        data?.put(ParamsUtil.getString(prop, data, "key"), value)
        return null
    }
}
