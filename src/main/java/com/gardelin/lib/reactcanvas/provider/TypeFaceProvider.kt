package com.gardelin.lib.reactcanvas.provider

import android.graphics.Typeface

object TypeFaceProvider {
    private val cache = HashMap<String, Typeface?>()

    /**
     * A family name such as "serif" or "monospace"; an unknown name gives the default family.
     */
    fun get(name: String): Typeface? = cache.getOrPut(name) { Typeface.create(name, Typeface.NORMAL) }
}
