/*
 * Applies edit patches to a canvas document's cell tree and works out which cells a change
 * touches. applyScenePatches parses a JSON tree from the document's text, runs each patch in list
 * order against that tree, and parses the result into a new document. The search helpers walk the
 * tree depth-first and throw IllegalStateException when no node matches. computeDirtyRanges and
 * collectPatchDirtyInfo report cells by their position in a pre-order list of every cell, each
 * with a bit mask chosen by fieldDirtyMask. editDistance and signatureOf give rough structural
 * comparisons of two documents.
 */
package com.renvinia.staticcanvas.service

import com.renvinia.staticcanvas.StaticCanvasCell
import com.renvinia.staticcanvas.StaticCanvasDocument
import com.renvinia.staticcanvas.StaticCanvasNodeTarget
import com.renvinia.staticcanvas.StaticCanvasSceneDirtyRange
import com.renvinia.staticcanvas.StaticCanvasScenePatch
import com.renvinia.staticcanvas.StaticCanvasWarning

import org.json.JSONArray
import org.json.JSONObject

// A node's key is its __editorPath, then its sourcePath, then its positional path such as "0.2.1".
// Its children's positional paths continue from this key.
private fun nodeKey(value: JSONObject, path: String): String =
  value.optString("__editorPath", value.optString("sourcePath", path))

private fun matchesTarget(value: JSONObject, target: StaticCanvasNodeTarget, path: String): Boolean {
  // nodeKey and sourcePath targets are both compared against the node's key.
  val objectPath = nodeKey(value, path)
  // A node matches when any one of the three target fields that is set equals the node's value, so
  // a target with all three fields null matches nothing.
  return (target.nodeKey != null && target.nodeKey == objectPath) ||
    (target.nodeId != null && target.nodeId == value.optString("id", "")) ||
    (target.sourcePath != null && target.sourcePath == objectPath)
}

/**
 * Depth-first pre-order search that runs action on the first matching node only. It throws when
 * nothing in this array or below it matches.
 */
private fun applyToTarget(cells: JSONArray, target: StaticCanvasNodeTarget, path: String = "", action: (JSONObject) -> Unit) {
  for (index in 0 until cells.length()) {
    val currentPath = if (path.isEmpty()) index.toString() else "$path.$index"
    val current = cells.getJSONObject(index)
    if (matchesTarget(current, target, currentPath)) {
      action(current)
      return
    }
    val children = current.optJSONArray("children")
    if (children != null) {
      try {
        // Children get the parent's key as their path prefix. For a parent at "0.2" with no editor
        // or source path, its second child is "0.2.1".
        applyToTarget(children, target, nodeKey(current, currentPath), action)
        return
      } catch (e: IllegalStateException) {
        // Only the not-found signal from the subtree is absorbed. Any other IllegalStateException,
        // including one thrown by action, propagates to the caller.
        if (e.message != "StaticCanvas scene patch target was not found.") throw e
        // Continue searching siblings.
      }
    }
  }
  throw IllegalStateException("StaticCanvas scene patch target was not found.")
}

/**
 * Same pre-order search, but it detaches the match from its parent array and returns it.
 * JSONArray.remove shifts the later siblings down one place.
 */
private fun extractTarget(cells: JSONArray, target: StaticCanvasNodeTarget, path: String = ""): JSONObject {
  for (index in 0 until cells.length()) {
    val currentPath = if (path.isEmpty()) index.toString() else "$path.$index"
    val current = cells.getJSONObject(index)
    if (matchesTarget(current, target, currentPath)) {
      cells.remove(index)
      return current
    }
    val children = current.optJSONArray("children")
    if (children != null) {
      try {
        // When the subtree has no match, the search goes on with the next sibling.
        return extractTarget(children, target, nodeKey(current, currentPath))
      } catch (e: Throwable) {
        // Continue searching siblings.
      }
    }
  }
  throw IllegalStateException("StaticCanvas scene patch target was not found.")
}

/**
 * Swaps the first matching node for node in place, keeping its position among its siblings.
 */
private fun replaceTarget(cells: JSONArray, target: StaticCanvasNodeTarget, node: JSONObject, path: String = "") {
  for (index in 0 until cells.length()) {
    val currentPath = if (path.isEmpty()) index.toString() else "$path.$index"
    val current = cells.getJSONObject(index)
    if (matchesTarget(current, target, currentPath)) {
      cells.put(index, node)
      return
    }
    val children = current.optJSONArray("children")
    if (children != null) {
      try {
        replaceTarget(children, target, node, nodeKey(current, currentPath))
        return
      } catch (e: Throwable) {
        // Continue searching siblings.
      }
    }
  }
  throw IllegalStateException("StaticCanvas scene patch target was not found.")
}

/**
 * Builds a pre-order list of every cell. Each path is the cell's sourcePath, or else its
 * positional path. Descendants continue from that resolved path, so a child of a cell whose
 * sourcePath is "hero" is "hero.0".
 */
private fun flattenCells(
  cells: List<StaticCanvasCell>,
  output: MutableList<FlattenedSceneCell>,
  path: String = "",
) {
  cells.forEachIndexed { index, cell ->
    val currentPath = if (path.isEmpty()) index.toString() else "$path.$index"
    val resolvedPath = cell.sourcePath ?: currentPath
    output.add(FlattenedSceneCell(cell, resolvedPath))
    flattenCells(cell.children.orEmpty(), output, resolvedPath)
  }
}

/**
 * Gives the target's position in the pre-order list of the given document. Paths here come from
 * sourcePath or position only, and __editorPath is not used.
 */
private fun indexOfTarget(document: StaticCanvasDocument, target: StaticCanvasNodeTarget): Int {
  val flattened = ArrayList<FlattenedSceneCell>()
  flattenCells(document.cells, flattened)
  val index = flattened.indexOfFirst { (cell, path) ->
    (target.nodeKey != null && target.nodeKey == path) ||
      (target.nodeId != null && target.nodeId == cell.id) ||
      (target.sourcePath != null && target.sourcePath == path)
  }
  if (index < 0) {
    throw IllegalStateException("StaticCanvas scene patch target was not found.")
  }
  return index
}

// Canonical text form with sorted object keys, used to compare field values.
private fun Any?.toJsonString(): String {
  return when (this) {
    null, JSONObject.NULL -> "null"
    is JSONObject -> keySet().sorted().joinToString(prefix = "{", postfix = "}") { key ->
      "$key:${opt(key).toJsonString()}"
    }
    is JSONArray -> (0 until length()).joinToString(prefix = "[", postfix = "]") { index ->
      opt(index).toJsonString()
    }
    else -> toString()
  }
}

/**
 * Any patch whose target or parent cannot be found throws. The whole call then fails and returns
 * no document. Each patch sees the tree as left by the earlier patches.
 */
internal fun applyScenePatches(
  document: StaticCanvasDocument,
  patches: List<StaticCanvasScenePatch>,
): StaticCanvasDocument {
  val root = JSONObject(document.toJsonString())
  // A document with no "cells" array is handled as an empty one, which is then written back.
  val cells = root.optJSONArray("cells") ?: JSONArray()

  patches.forEach { patch ->
    when (patch) {
      is StaticCanvasScenePatch.SetField -> {
        applyToTarget(cells, patch.target) { target ->
          target.put(patch.field, patch.value)
        }
      }

      is StaticCanvasScenePatch.UnsetField -> {
        applyToTarget(cells, patch.target) { target ->
          target.remove(patch.field)
        }
      }

      is StaticCanvasScenePatch.ReplaceNode -> {
        replaceTarget(cells, patch.target, patch.node.toJson())
      }

      is StaticCanvasScenePatch.InsertNode -> {
        applyToTarget(cells, patch.parent) { parent ->
          var children = parent.optJSONArray("children")
          if (children == null) {
            children = JSONArray()
            parent.put("children", children)
          }
          // Out-of-range indexes are clamped. With three children, index 10 appends at 3 and index
          // -2 inserts at 0.
          children.insert(clampIndex(patch.index, children.length()), patch.node.toJson())
        }
      }

      is StaticCanvasScenePatch.RemoveNode -> {
        extractTarget(cells, patch.target)
      }

      is StaticCanvasScenePatch.MoveNode -> {
        // The node is detached before the parent is looked up. The parent must therefore still be
        // in the tree without the moved subtree, and index counts siblings after the removal.
        val moved = extractTarget(cells, patch.target)
        applyToTarget(cells, patch.parent) { parent ->
          var children = parent.optJSONArray("children")
          if (children == null) {
            children = JSONArray()
            parent.put("children", children)
          }
          children.insert(clampIndex(patch.index, children.length()), moved)
        }
      }
    }
  }

  root.put("cells", cells)
  return StaticCanvasDocument.fromJson(root.toString())
}

private fun clampIndex(index: Int, max: Int): Int {
  return index.coerceIn(0, max)
}

// JSONArray.put(index, value) replaces, so the later siblings are shifted up one place first.
private fun JSONArray.insert(index: Int, value: Any) {
  // Inserting at 1 into [a,b,c] copies c to 3 and b to 2, then writes the value at 1. Inserting at
  // length() skips the loop and appends.
  for (i in length() downTo index + 1) put(i, get(i - 1))
  put(index, value)
}

/**
 * A rough distance: the difference in total cell count plus the number of dirty ranges. Going from
 * 5 to 6 cells with one new and one edited cell gives 1 + 2 = 3. Removed cells add only through
 * the count difference.
 */
internal fun editDistance(
  document: StaticCanvasDocument,
  other: StaticCanvasDocument,
): Int {
  val oldOrder = ArrayList<FlattenedSceneCell>()
  val newOrder = ArrayList<FlattenedSceneCell>()
  flattenCells(document.cells, oldOrder)
  flattenCells(other.cells, newOrder)
  val countDelta = kotlin.math.abs(oldOrder.size - newOrder.size)
  val changedDelta = computeDirtyRanges(document, other).size
  return countDelta + changedDelta
}

internal fun computeDirtyRanges(
  document: StaticCanvasDocument,
  other: StaticCanvasDocument,
): List<StaticCanvasSceneDirtyRange> {
  val oldFlat = ArrayList<FlattenedSceneCell>()
  val newFlat = ArrayList<FlattenedSceneCell>()
  flattenCells(document.cells, oldFlat)
  flattenCells(other.cells, newFlat)

  // Old cells are keyed by id, or by resolved path when id is null. If two cells share a key, the
  // later one in pre-order wins.
  val oldById = LinkedHashMap<String, StaticCanvasCell>()
  oldFlat.forEach { flat ->
    val key = flat.cell.id ?: flat.sourcePath
    oldById[key] = flat.cell
  }

  val ranges = ArrayList<StaticCanvasSceneDirtyRange>()
  // Indexes refer to positions in the new document's pre-order list.
  newFlat.forEachIndexed { index, flat ->
    val key = flat.cell.id ?: flat.sourcePath
    val before = oldById[key]
    if (before == null) {
      // A cell with no counterpart in the old document gets mask -1, which has every bit set.
      ranges.add(StaticCanvasSceneDirtyRange(index, -1))
      return@forEachIndexed
    }
    val mask = changedFieldMask(before, flat.cell)
    if (mask != 0) {
      ranges.add(StaticCanvasSceneDirtyRange(index, mask))
    }
  }
  return ranges
}

/**
 * Compares every top-level field except children, id and __editorPath, and ORs the mask of each
 * field whose canonical text differs. A missing field and a JSON null both read as "null", so they
 * count as equal.
 */
private fun changedFieldMask(before: StaticCanvasCell, after: StaticCanvasCell): Int {
  val beforeJson = before.toJson()
  val afterJson = after.toJson()
  var mask = 0
  val keys = LinkedHashSet<String>()
  keys.addAll(beforeJson.keySet())
  keys.addAll(afterJson.keySet())
  keys.remove("children")
  keys.remove("id")
  keys.remove("__editorPath")
  for (key in keys) {
    val beforeValue = beforeJson.opt(key).toJsonString()
    val afterValue = afterJson.opt(key).toJsonString()
    if (beforeValue != afterValue) {
      mask = mask or fieldDirtyMask(key)
    }
  }
  return mask
}

private fun fieldDirtyMask(field: String): Int {
  return when {
    // 64 (0x40) marks a structural change. Callers check this bit to request a full update rather
    // than a per-cell range. Every other mask returned here includes the 4 bit.
    field == "type" || field == "children" -> 64
    field in setOf("text", "spans", "fontSize", "typeface", "lineSpacing", "maxLines", "alignmentH", "alignmentV", "lineBreak") ->
      7
    field in setOf("x", "y", "w", "h", "paddingL", "paddingR", "paddingT", "paddingB", "maxWidth", "maxHeight", "hide") ->
      6
    field in setOf("translateX", "translateY", "scaleX", "scaleY", "pivotX", "pivotY", "rotate", "alpha", "opacity", "blendMode", "zIndex") ->
      12
    field in setOf("d", "viewBox", "points", "startAngle", "sweepAngle", "useCenter", "lineWidth", "lineCap", "lineJoin", "fillRule") ->
      36
    field in setOf("url", "urlHeaders", "bgUrl", "bgUrlHeaders") ->
      20
    field == "clip" || field == "clipPath" || field == "mask" || field.contains("cornerRadius") ->
      36
    else -> 4
  }
}

/**
 * Predicts dirty information from patches without applying them. It returns whether a full update
 * is needed and the merged per-cell ranges. Indexes come from the input document, and a field
 * patch whose target is missing there throws.
 */
internal fun collectPatchDirtyInfo(
  document: StaticCanvasDocument,
  patches: List<StaticCanvasScenePatch>,
): Pair<Boolean, List<StaticCanvasSceneDirtyRange>> {
  val ranges = ArrayList<StaticCanvasSceneDirtyRange>()
  var full = false

  for (patch in patches) {
    when (patch) {
      is StaticCanvasScenePatch.SetField -> {
        val mask = fieldDirtyMask(patch.field)
        if (mask and 0x40 != 0) {
          full = true
        } else {
          // A range is recorded only when no structural bit is set. Ranges gathered before or
          // after a full flag are still returned.
          ranges.add(StaticCanvasSceneDirtyRange(indexOfTarget(document, patch.target), mask))
        }
      }

      is StaticCanvasScenePatch.UnsetField -> {
        val mask = fieldDirtyMask(patch.field)
        if (mask and 0x40 != 0) {
          full = true
        } else {
          ranges.add(StaticCanvasSceneDirtyRange(indexOfTarget(document, patch.target), mask))
        }
      }

      is StaticCanvasScenePatch.ReplaceNode -> full = true
      is StaticCanvasScenePatch.InsertNode -> full = true
      is StaticCanvasScenePatch.RemoveNode -> full = true
      is StaticCanvasScenePatch.MoveNode -> full = true
    }
  }

  return full to mergeDirtyRanges(ranges)
}

/**
 * Ranges on the same cell are combined by OR, in order of first appearance. Masks 6 and 12 on
 * index 3 become one range with mask 14.
 */
private fun mergeDirtyRanges(ranges: List<StaticCanvasSceneDirtyRange>): List<StaticCanvasSceneDirtyRange> {
  return ranges
    .groupBy { it.index }
    .map { (index, grouped) ->
      StaticCanvasSceneDirtyRange(index = index, mask = grouped.fold(0) { acc, range -> acc or range.mask })
    }
}

/**
 * True when at least one warning has one of the five listed resource codes.
 */
internal fun hasResourceWarnings(warnings: List<StaticCanvasWarning>): Boolean {
  return warnings.any { warning ->
    warning.code == "resource_resolver_missing" ||
      warning.code == "resource_fetch_failed" ||
      warning.code == "resource_decode_failed" ||
      warning.code == "unsupported_image_scheme" ||
      warning.code == "resource_too_large"
  }
}

/**
 * Pre-order fingerprint of id, sourcePath, type and child count per cell, joined by "|". A cell
 * "a" with no sourcePath and two children gives "a::<type>:2". Edits to any other field leave the
 * signature unchanged.
 */
internal fun signatureOf(document: StaticCanvasDocument): String {
  val parts = ArrayList<String>()
  fun visit(cells: List<StaticCanvasCell>) {
    cells.forEach { cell ->
      parts += "${cell.id ?: ""}:${cell.sourcePath ?: ""}:${cell.type}:${cell.children?.size ?: 0}"
      visit(cell.children.orEmpty())
    }
  }
  visit(document.cells)
  return parts.joinToString("|")
}
