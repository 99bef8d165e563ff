package com.renvinia.staticcanvas.service

import com.renvinia.staticcanvas.StaticCanvasCell

// A scene cell together with the path of the node it was flattened from.
internal data class FlattenedSceneCell(
  val cell: StaticCanvasCell,
  val sourcePath: String,
)
