package com.gardelin.lib.reactcanvas.option

import com.gardelin.lib.reactcanvas.ReactCell

/**
 * Handler of an "op" item: returns the cells that replace it.
 */
interface Option {
    fun doAction(
        prop: Map<*, *>?,
        data: HashMap<String, Any>?,
        react: List<ReactCell>?,
        reactBean: ReactCell?
    ): MutableList<ReactCell>?
}
