/*
 * Derives a cache key from a document's JSON and its image assets, and converts a document into
 * the flattened payload that the native bindings take.
 */
package com.renvinia.staticcanvas.render

import com.renvinia.staticcanvas.StaticCanvasDocument
import com.renvinia.staticcanvas.StaticCanvasImageAsset
import com.renvinia.staticcanvas.StaticCanvasWarning
import com.renvinia.staticcanvas.fnv1aHex

internal fun buildCacheKey(
  document: StaticCanvasDocument,
  assets: List<StaticCanvasImageAsset>,
  warnings: List<StaticCanvasWarning>,
): String {
  // Any warning gives an empty key.
  if (warnings.isNotEmpty()) return ""
  val bytes = document.toJsonString().toByteArray()
  // Assets are sorted by id, so the key does not depend on list order; two assets give
  // "docHash#sigA|sigB".
  return "${fnv1aHex(bytes)}#${assets.sortedBy { it.id }.joinToString("|") { asset -> assetSignature(asset) }}"
}

private fun assetSignature(asset: StaticCanvasImageAsset): String =
  "${asset.id}:${asset.width}x${asset.height}:${asset.stride}:${fnv1aHex(asset.pixels)}"

internal fun StaticCanvasDocument.toPreparedScenePayload(cacheKey: String): StaticCanvasPreparedScenePayload =
  StaticCanvasPreparedScenePayloadBuilder(this, cacheKey).build()
