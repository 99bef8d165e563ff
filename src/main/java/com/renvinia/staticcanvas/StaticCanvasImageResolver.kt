package com.renvinia.staticcanvas

interface StaticCanvasImageResolver {
    /**
     * Suspends, and returns untyped Any?, so null is an allowed result.
     */
    suspend fun resolve(
        request: StaticCanvasImageResolveRequest,
    ): Any?
}
