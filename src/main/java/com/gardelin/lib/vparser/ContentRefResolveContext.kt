/*
 * Holds the base directory used when resolving references.
 */
package com.gardelin.lib.vparser

import java.io.File

data class ContentRefResolveContext(
    val baseDir: File? = null
) {
    /**
     * A non-null parentDir replaces baseDir; a null one gives an equal copy.
     */
    fun merged(parentDir: File?): ContentRefResolveContext {
        val dir = parentDir ?: baseDir
        return copy(baseDir = dir)
    }
}
