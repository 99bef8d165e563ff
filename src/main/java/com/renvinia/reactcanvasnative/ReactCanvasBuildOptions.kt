/*
 * Data map and optional base directory passed to document building.
 */
package com.renvinia.reactcanvasnative

import java.io.File

data class ReactCanvasBuildOptions(
  val data: Map<String, Any?> = emptyMap(),
  val baseDir: File? = null
)
