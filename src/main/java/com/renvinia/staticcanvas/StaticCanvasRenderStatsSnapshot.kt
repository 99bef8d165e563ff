/*
 * Immutable record of one render's figures: stage timings, cache-hit flags, per-cache hit and miss
 * counts, scene generation and dirty-node count, and node, text-run and font-fallback counters.
 */
package com.renvinia.staticcanvas

/**
 * None of the 28 fields has a default, so each must be given; copy() can change single fields.
 */
data class StaticCanvasRenderStatsSnapshot(
    val validateMs: Double,
    val layoutMs: Double,
    val textShapeMs: Double,
    val rasterMs: Double,
    val totalMs: Double,
    val prepareSceneMs: Double,
    val preparedSceneCacheHit: Boolean,
    val imageResolveMs: Double,
    val scenePrepareMs: Double,
    val sceneUpdateMs: Double,
    val sceneHandleCacheHit: Boolean,
    val sceneGeneration: Int,
    val dirtyNodeCount: Int,
    val globalCacheHitCount: Int,
    val globalCacheMissCount: Int,
    val layoutCacheHitCount: Int,
    val layoutCacheMissCount: Int,
    val textLayoutCacheHitCount: Int,
    val textLayoutCacheMissCount: Int,
    val pathCacheHitCount: Int,
    val pathCacheMissCount: Int,
    val subtreeRasterCacheHitCount: Int,
    val subtreeRasterCacheMissCount: Int,
    val subtreeRasterBytes: Int,
    val nodeCount: Int,
    val textRunCount: Int,
    val fallbackFontHitCount: Int,
    val emergencyFallbackHitCount: Int,
)
