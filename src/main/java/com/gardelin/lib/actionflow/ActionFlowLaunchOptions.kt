package com.gardelin.lib.actionflow

import com.gardelin.lib.vparser.ContentRefResolveContext
import java.io.File

/**
 * baseDir is where `@[file://...]` references in params are read from.
 */
class ActionFlowLaunchOptions(val baseDir: File? = null) {
    fun resolve(): ContentRefResolveContext = ContentRefResolveContext(baseDir)
}
