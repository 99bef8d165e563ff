package com.renvinia.staticcanvas

interface StaticCanvasImageResolver {
    /**
     * Suspends; a thrown exception is reported by the caller as a fetch failure.
     */
    suspend fun resolve(
        request: StaticCanvasImageResolveRequest,
    ): StaticCanvasImageResolveResult
}
