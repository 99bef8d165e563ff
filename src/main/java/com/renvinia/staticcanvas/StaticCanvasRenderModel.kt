/*
 * Builds the font fallback chain from a fixed default list of primary-to-fallback token links,
 * where a caller-configured link replaces any default with the same primary token. Defaults keep
 * their listed order, and configured links come after them.
 */
package com.renvinia.staticcanvas

/**
 * A new list is built on each call; the System and CJK chains end at SystemFallback, which has no
 * link of its own here.
 */
internal fun defaultFallbackFontLinks(): List<StaticCanvasFallbackFontLink> {
    return listOf(
        StaticCanvasFallbackFontLink(primaryToken = "OpenSans", fallbackToken = "NotoSansSC"),
        StaticCanvasFallbackFontLink(primaryToken = "OpenSans-Bold", fallbackToken = "NotoSansSC-Bold"),
        StaticCanvasFallbackFontLink(primaryToken = "Inter", fallbackToken = "NotoSansSC"),
        StaticCanvasFallbackFontLink(primaryToken = "Inter-Bold", fallbackToken = "NotoSansSC-Bold"),
        StaticCanvasFallbackFontLink(primaryToken = "NotoSansSC", fallbackToken = "SystemCJK"),
        StaticCanvasFallbackFontLink(primaryToken = "NotoSansSC-Bold", fallbackToken = "SystemCJK"),
        StaticCanvasFallbackFontLink(primaryToken = "NotoSerifSC", fallbackToken = "SystemCJK"),
        StaticCanvasFallbackFontLink(primaryToken = "NotoSerifSC-Bold", fallbackToken = "SystemCJK"),
        StaticCanvasFallbackFontLink(primaryToken = "System", fallbackToken = "SystemCJK"),
        StaticCanvasFallbackFontLink(primaryToken = "System-Bold", fallbackToken = "SystemCJK-Bold"),
        StaticCanvasFallbackFontLink(primaryToken = "SystemCJK-Bold", fallbackToken = "SystemCJK"),
        StaticCanvasFallbackFontLink(primaryToken = "SystemCJK", fallbackToken = "SystemFallback")
    )
}

internal fun mergeFallbackFontLinks(
    configuredLinks: List<StaticCanvasFallbackFontLink>,
): List<StaticCanvasFallbackFontLink> {
    val configuredTokens = configuredLinks.map { it.primaryToken }.toSet()
    // A default is dropped only when its primaryToken exactly equals a configured one, so
    // configuring Inter removes the Inter link but keeps Inter-Bold.
    val defaults = defaultFallbackFontLinks().filterNot { configuredTokens.contains(it.primaryToken) }
    // For example, one configured Inter link gives the 11 remaining defaults followed by that
    // link, 12 in total; duplicate configured links are all kept, and empty input returns all 12
    // defaults.
    return defaults + configuredLinks
}
