package com.renvinia.staticcanvas.render

import android.graphics.fonts.FontStyle
import android.graphics.fonts.SystemFonts
import android.os.Build
import android.util.Xml
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import org.xmlpull.v1.XmlPullParser

/** Builds a font name → file mapping from the device's real font config.
 *
 *  Parses `fonts.xml`, `font_fallback.xml` and `fonts_customization.xml`
 *  from `/system/etc/` and `/product/etc/`, and looks the referenced font
 *  files up in the system, product and system_ext font directories.
 *
 *  On Q+ `SystemFonts.getAvailableFonts()` is only used as a fallback for
 *  CJK aliases that the config files did not resolve. */
internal object StaticCanvasSystemFontResolver {

    /** Entry that builds the full system font map (System, System-Bold, SystemCJK, etc.).
     *  Phase 1: Parse fonts.xml / fonts_customization.xml to resolve family → file.
     *  Phase 2 (Q+ fallback): Use `SystemFonts.getAvailableFonts()` + `Locale` filtering
     *  for CJK aliases missing from the config. */
    fun buildSystemFontMap(): Map<String, StaticCanvasSystemFontSource> {
        val result = LinkedHashMap<String, StaticCanvasSystemFontSource>()

        // Each config file is parsed once; all families are collected in one list.
        val allFamilies = mutableListOf<ConfigFamily>()
        // List order matters. System families come before product families, so the first
        // "sans-serif" from /system wins.
        for ((configPath, fontDirs) in configFilesAndDirs) {
            allFamilies += loadFamiliesFromFile(configPath, fontDirs)
        }

        // This guard is needed because last() would throw on an empty list.
        if (allFamilies.isNotEmpty()) {
            // "sans-serif" is the AOSP default family name.
            // Explicit name match first, then the first anonymous (null-name) family
            // without langs, then the last family.
            val sansFamily = allFamilies.firstOrNull { it.name == "sans-serif" }
                ?: allFamilies.firstOrNull { it.name == null && it.langs.isEmpty() }
                ?: allFamilies.last()

            pickFont(sansFamily, 400)?.let {
                result["System"] = it
                result["SystemFallback"] = it
            }
            pickBoldFont(sansFamily)?.let { result["System-Bold"] = it }

            // CJK from config — unified families list
            resolveCjkFromFamilies(allFamilies, bold = false)?.let { result["SystemCJK"] = it }
            resolveCjkFromFamilies(allFamilies, bold = true)?.let { result["SystemCJK-Bold"] = it }
        }

        // Final safety net for Q+: SystemFonts API picks a CJK font whose file is
        // checked for readability.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The API fallback only fills keys that the config files left unresolved. It never
            // replaces a config result.
            if (!result.containsKey("SystemCJK")) {
                pickAvailableFont(minWeight = 400, maxWeight = 500)?.let {
                    result["SystemCJK"] = it
                }
            }
            if (!result.containsKey("SystemCJK-Bold")) {
                pickAvailableFont(minWeight = 600, maxWeight = 800)?.let {
                    result["SystemCJK-Bold"] = it
                }
            }
        }

        return result
    }

    // ── Config files and the font directory paired with each ──
    private val configFilesAndDirs = listOf(
        // AOSP top-level — main system fonts
        "/system/etc/fonts.xml" to "/system/fonts",
        "/system/etc/font_fallback.xml" to "/system/fonts",
        // OEM overrides
        "/product/etc/fonts_customization.xml" to "/product/fonts",
        "/product/etc/fonts.xml" to "/product/fonts",
    )

    // Directories to search for font files referenced in XML config,
    // after the directory paired with the font's config file.
    private val fontDirs = listOf("/system/fonts", "/product/fonts", "/system_ext/fonts")

    // ── XML parsing ─────────────────────────────────────────────────────────

    /** Definition of a font family from fonts.xml config. */
    data class ConfigFamily(val name: String?, val langs: List<String>, val fonts: List<ConfigFont>)
    data class ConfigFont(
        val fileName: String,
        val weight: Int,
        val italic: Boolean,
        val ttcIndex: Int,
        val wghtAxisValue: Int?,
        val baseDir: String,  // the font dir paired with this XML (for same-dir lookup)
    )

    private fun String.startsWithZhHans(): Boolean =
        this.startsWith("zh-Hans", ignoreCase = true)

    private fun String.containsZhHans(): Boolean =
        this.contains("zh-Hans", ignoreCase = true)

    /**
     * This is an exact match only, so "zh-Hant" and "zh-TW" never match here.
     */
    private fun String.isZh(): Boolean =
        this == "zh"

    private fun parseFamilies(parser: XmlPullParser, baseDir: String): List<ConfigFamily> = buildList {
        var type = parser.next()
        while (type != XmlPullParser.END_DOCUMENT) {
            if (type == XmlPullParser.START_TAG && parser.name == "family") {
                add(parseFamily(parser, baseDir))
            }
            type = parser.next()
        }
    }

    private fun parseFamily(parser: XmlPullParser, baseDir: String): ConfigFamily {
        val name = parser.getAttributeValue(null, "name")?.takeIf { it.isNotBlank() }
        val langRaw = parser.getAttributeValue(null, "lang")
        // Language lists may be separated by commas, spaces or both. The filter drops empty pieces
        // left by repeated separators.
        val langs = langRaw?.split(',', ' ')?.map { it.trim() }?.filter { it.isNotEmpty() } ?: emptyList()
        val fonts = mutableListOf<ConfigFont>()
        // Depth starts at 1 for the open family tag. A font tag at depth 1 is handed to parseFont,
        // which consumes its own end tag, so depth is not raised for it. Any other child raises
        // depth, and the loop ends at the family's end tag.
        var depth = 1
        while (depth > 0) {
            val type = parser.next()
            if (type == XmlPullParser.END_DOCUMENT) break
            if (type == XmlPullParser.START_TAG) {
                if (parser.name == "font" && depth == 1) {
                    fonts += parseFont(parser, baseDir)
                } else {
                    depth++
                }
            } else if (type == XmlPullParser.END_TAG) {
                depth--
            }
        }
        return ConfigFamily(name, langs, fonts)
    }

    private fun parseFont(parser: XmlPullParser, baseDir: String): ConfigFont {
        val weight = parser.getAttributeValue(null, "weight")?.toIntOrNull() ?: 400
        val italic = parser.getAttributeValue(null, "style") == "italic"
        val ttcIndex = parser.getAttributeValue(null, "index")?.toIntOrNull() ?: 0
        var wghtAxisValue: Int? = null
        val fileName = buildString {
            var depth = 1
            while (depth > 0) {
                val type = parser.next()
                if (type == XmlPullParser.END_DOCUMENT) break
                if (type == XmlPullParser.TEXT) {
                    // Only text directly inside the font tag forms the file name. Text inside
                    // child tags such as axis sits at depth 2 and is skipped.
                    if (depth == 1) append(parser.text)
                } else if (type == XmlPullParser.END_TAG) {
                    depth--
                } else if (type == XmlPullParser.START_TAG) {
                    if (parser.name == "axis" && parser.getAttributeValue(null, "tag") == "wght") {
                        // The stylevalue is read as a float and truncated toward zero, so "400.0"
                        // gives 400. A value that does not parse leaves the axis value null, and
                        // the font then counts as static.
                        wghtAxisValue = parser.getAttributeValue(null, "stylevalue")?.toFloatOrNull()?.toInt()
                    }
                    depth++
                }
            }
        }.trim()
        return ConfigFont(fileName, weight, italic, ttcIndex, wghtAxisValue, baseDir)
    }

    // ── Config parsing ──────────────────────────────────────────────────────

    /** Parse a single config file and return its font families. */
    private fun loadFamiliesFromFile(configPath: String, baseDir: String): List<ConfigFamily> {
        val configFile = File(configPath)
        if (!configFile.isFile || !configFile.canRead()) return emptyList()
        // Any parse or IO failure drops the whole file, including families already read from it.
        // The other files are still parsed.
        return runCatching {
            BufferedInputStream(FileInputStream(configFile), 8192).use { stream ->
                val parser = Xml.newPullParser()
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
                // Passing null as the encoding lets the parser detect it from the XML declaration.
                parser.setInput(stream, null)
                parseFamilies(parser, baseDir)
            }
        }.getOrElse { emptyList() }
    }

    private fun pickBoldFont(family: ConfigFamily): StaticCanvasSystemFontSource? {
        // Static bold first
        family.fonts
            .filter { !it.italic && it.wghtAxisValue == null && it.weight >= 600 }
            .sortedBy { kotlin.math.abs(it.weight - 700) }
            .firstNotNullOfOrNull { resolveFontSource(it) }
            ?.let { return it }
        // Fall back to variable font with wght axis
        return family.fonts
            .filter { !it.italic && it.wghtAxisValue != null && it.weight >= 600 }
            .sortedBy { kotlin.math.abs(it.weight - 700) }
            .firstNotNullOfOrNull { resolveFontSource(it) }
            ?.copy(isVariableDefaultInstance = true)
    }

    private fun pickFont(family: ConfigFamily, targetWeight: Int): StaticCanvasSystemFontSource? {
        return family.fonts
            .filter { !it.italic && (it.wghtAxisValue == null || it.wghtAxisValue == targetWeight) }
            .sortedBy { kotlin.math.abs(it.weight - targetWeight) }
            .firstNotNullOfOrNull { resolveFontSource(it) }
    }

    private fun resolveFontSource(font: ConfigFont): StaticCanvasSystemFontSource? {
        if (font.fileName.isEmpty()) return null
        // Try same-dir first, then all other dirs
        val searchDirs = listOf(font.baseDir) + fontDirs.filter { it != font.baseDir }
        for (dir in searchDirs) {
            val candidate = File(dir, font.fileName)
            // Empty files are rejected as well as missing or unreadable ones.
            if (candidate.isFile && candidate.canRead() && candidate.length() > 0L) {
                return StaticCanvasSystemFontSource(
                    file = candidate,
                    ttcIndex = font.ttcIndex,
                )
            }
        }
        return null
    }

    /** Resolve a CJK family from pre-loaded families.
     *  Iterates ALL families accumulated across all config files. */
    private fun resolveCjkFromFamilies(families: List<ConfigFamily>, bold: Boolean): StaticCanvasSystemFontSource? {
        // CJK lang codes in priority order. Prefer zh-Hans for Simplified Chinese.
        // Bold search skips families without a resolvable bold font.
        for (matchFn in listOf(
            { lang: String -> lang.startsWithZhHans() },
            { lang: String -> lang.containsZhHans() },
            { lang: String -> lang.isZh() },
        )) {
            for (family in families) {
                if (family.langs.isEmpty()) continue
                if (family.langs.any { matchFn(it) }) {
                    val font = if (bold) {
                        // Unlike pickBoldFont, bold CJK has no variable-font fallback. A family
                        // with only variable bold fonts is passed over.
                        family.fonts
                            .filter { !it.italic && it.wghtAxisValue == null && it.weight >= 600 }
                            .sortedBy { kotlin.math.abs(it.weight - 700) }
                            .firstNotNullOfOrNull { resolveFontSource(it) }
                    } else {
                        pickFont(family, 400)
                    }
                    if (font != null) return font
                }
            }
        }
        return null
    }

    /** Fallback for Q+: [SystemFonts.getAvailableFonts] with `Locale` matching.
     *  Prefers upright `zh` fonts with the `Hans` script, then `zh` fonts
     *  without a script, within the given weight range. */
    private fun pickAvailableFont(
        minWeight: Int,
        maxWeight: Int,
    ): StaticCanvasSystemFontSource? {
        // If the platform call throws, null is returned and the key is left unset.
        val fonts = runCatching { SystemFonts.getAvailableFonts() }.getOrNull() ?: return null
        var hansCandidate: StaticCanvasSystemFontSource? = null
        var scriptLessCandidate: StaticCanvasSystemFontSource? = null
        for (font in fonts) {
            val file = font.file ?: continue
            if (!file.isFile || !file.canRead() || file.length() <= 0L) continue
            if (font.style.slant != FontStyle.FONT_SLANT_UPRIGHT) continue
            val w = font.style.weight
            if (w !in minWeight..maxWeight) continue
            // Skip variable fonts for bold
            if (minWeight >= 600 && !font.axes.isNullOrEmpty()) continue
            val locales = font.localeList
            for (i in 0 until locales.size()) {
                val locale = locales[i] ?: continue
                if (locale.language != "zh") continue
                val candidate = StaticCanvasSystemFontSource(file, font.ttcIndex)
                // A zh-Hant locale has script "Hant", so it matches neither branch and is ignored.
                if (locale.script.startsWith("Hans", ignoreCase = true)) {
                    if (hansCandidate == null) hansCandidate = candidate
                } else if (locale.script.isEmpty() && scriptLessCandidate == null) {
                    // A zh locale with an empty script is accepted as fallback.
                    // zh-Hant variants are excluded.
                    scriptLessCandidate = candidate
                }
            }
            // Stops at the first font with a Hans locale. A script-less candidate alone does not
            // stop the scan.
            if (hansCandidate != null) break
        }
        return hansCandidate ?: scriptLessCandidate
    }
}
