/*
 * Deletes the key property's entry from the shared data and contributes no cells.
 */
package com.gardelin.lib.reactcanvas.option

import com.gardelin.lib.reactcanvas.ReactCell
import com.gardelin.lib.reactcanvas.util.ParamsUtil

class Remove : Option {
    override fun doAction(
        prop: Map<*, *>?,
        data: HashMap<String, Any>?,
        react: List<ReactCell>?,
        reactBean: ReactCell?
    ): MutableList<ReactCell>? {
        data?.remove(ParamsUtil.getString(prop, data, "key"))
        return null
    }
}
