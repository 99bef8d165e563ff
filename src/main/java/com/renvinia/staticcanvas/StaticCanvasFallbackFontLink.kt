/*
 * Links a primary font token to the token used as its fallback.
 */
package com.renvinia.staticcanvas

public data class StaticCanvasFallbackFontLink(
    public val primaryToken: String,
    public val fallbackToken: String,
)
