package com.gardelin.lib.vparser

import java.io.File
import java.nio.ByteBuffer
import java.nio.charset.CharacterCodingException
import java.nio.charset.CodingErrorAction
import java.nio.charset.StandardCharsets
import java.util.Base64

/**
 * File-backed [ContentRef] literal resolver with strict local security rules.
 *
 * All file reads are constrained beneath the supplied base directory, and only whitespace-tolerant
 * base64 payloads are supported for inline content.
 */
object ContentRefResolver {
    /** URI prefix for file://-based [ContentRef] literals. */
    private const val FILE_PREFIX = "file://"
    /** URI prefix for base64:// inline content literals. */
    private const val BASE64_PREFIX = "base64://"
    /** Reserved metadata parameter name for declaring the text encoding. */
    private const val PARAM_ENCODING = "__encoding"
    /**
     * Ordered output of scanSegments: plain text to copy and placeholder bodies to resolve.
     */
    sealed class ScannedSegment {
        data class Text(
            val value: String
        ) : ScannedSegment()

        data class ContentRefLiteral(
            val value: String
        ) : ScannedSegment()
    }


    /**
     * Returns whether the trimmed input is a reserved [ContentRef] literal of the form `@[...]`.
     *
     * This function is strict about the shape of the reserved literal but does not validate its
     * contents beyond prefix/suffix checks.
     *
     * @param value The source string to inspect.
     * @return `true` when the trimmed input starts with `@[` and ends with `]`.
     */
    fun isReservedLiteral(value: String?): Boolean {
        // Null is treated as empty and therefore is not a literal.
        val trimmed = value?.trim().orEmpty()
        return trimmed.startsWith("@[") && trimmed.endsWith("]")
    }

    /**
     * Scans [value] into literal text segments and `@[...]` content-ref placeholders.
     *
     * Scanning preserves left-to-right order and returns a single [ScannedSegment.Text] entry when no
     * placeholders are present.
     */
    private fun scanSegments(value: String): List<ScannedSegment> {
        val segments = mutableListOf<ScannedSegment>()
        var index = 0

        while (index < value.length) {
            // Placeholders do not nest: in "@[a@[b]" the body is "a@[b", because the scan resumes
            // only at the first ']' after the opening "@[".
            val start = value.indexOf("@[", startIndex = index)
            if (start < 0) {
                segments += ScannedSegment.Text(value.substring(index))
                break
            }
            if (start > index) {
                segments += ScannedSegment.Text(value.substring(index, start))
            }
            // A body ends at the first ']', so it can never contain ']'.
            val end = value.indexOf(']', startIndex = start + 2)
            if (end < 0) {
                // An unclosed "@[" and everything after it is kept verbatim as text.
                segments += ScannedSegment.Text(value.substring(start))
                break
            }

            segments += ScannedSegment.ContentRefLiteral(value.substring(start + 2, end))
            index = end + 1
        }

        // The loop never runs for empty input, so the result still holds one empty Text segment.
        if (segments.isEmpty()) {
            segments += ScannedSegment.Text(value)
        }
        return segments
    }

    /**
     * Resolves embedded `@[...]` content-ref literals in [value].
     *
     * Literal text outside placeholders is copied unchanged except that corrupt or invalid literals
     * are replaced with empty text by returning an empty string for that placeholder. When [baseDir]
     * is provided, file-backed placeholders must stay within that directory tree.
     *
     * @param value The source string that may contain one or more `@[schemeOrRef...]` segments.
     * @param baseDir Optional base directory that confines file-based placeholder resolution.
     * @return A resolved string with each successful placeholder replaced by decoded UTF-8 content.
     * @note Blank input is returned unchanged. Resolution never throws on literal corruption, invalid
     * references, missing files, path escapes, bad encoding, or other content failures.
     */
    fun parse(value: String?, baseDir: File? = null): String {
        // A null value yields "", while other strings, blank ones included, pass through the scan.
        val raw = value ?: return ""
        val result = StringBuilder()
        for (segment in scanSegments(raw)) {
            when (segment) {
                is ScannedSegment.Text -> result.append(segment.value)
                is ScannedSegment.ContentRefLiteral ->
                    result.append(resolveSegment(segment.value, baseDir))
            }
        }
        return result.toString()
    }

    /**
     * Resolves embedded `@[...]` content-ref literals using the supplied [context].
     *
     * This overload preserves the same prefix and file-resolution behavior as [parse] with an
     * optional base directory.
     *
     * @param value The source string that may contain one or more `@[schemeOrRef...]` segments.
     * @param context The resolve context containing the optional base directory.
     * @return A resolved string with each successful placeholder replaced by decoded text.
     * @note The parameterized overload is equivalent to passing [ContentRefResolveContext.baseDir].
     */
    fun parse(value: String?, context: ContentRefResolveContext = ContentRefResolveContext()): String {
        return parse(value, context.baseDir)
    }

    /**
     * Parses a single reserved `@[...]` literal body into a [ContentRef] descriptor.
     *
     * This internal helper accepts only the supported `file://` and `base64://` prefixes and does
     * not resolve content from disk or decoded bytes.
     */
    internal fun parseLiteral(rawLiteral: String): ContentRef? {
        val loweredLiteral = rawLiteral.lowercase()
        val baseKind: String
        val offset: Int
        when {
            loweredLiteral.startsWith(FILE_PREFIX) -> {
                baseKind = "file"
                offset = FILE_PREFIX.length
            }
            loweredLiteral.startsWith(BASE64_PREFIX) -> {
                baseKind = "base64"
                offset = BASE64_PREFIX.length
            }
            else -> return null
        }

        val body = rawLiteral.substring(offset)
        // Only the first '?' splits value from params, so a value cannot contain '?'.
        val paramSep = body.indexOf('?')
        val value = if (paramSep >= 0) {
            body.substring(0, paramSep)
        } else {
            body
        }
        val params = if (paramSep >= 0) {
            parseParams(body.substring(paramSep + 1))
        } else {
            emptyMap()
        }

        return ContentRef(kind = baseKind, value = value, params = params)
    }

    /**
     * Splits the query portion of a content-ref literal into parameter keys and values.
     *
     * Empty segments are ignored, and entries without `=` are treated as key-only parameters.
     * Duplicate keys keep the last value.
     */
    private fun parseParams(paramsBody: String): Map<String, String> {
        if (paramsBody.isEmpty()) {
            return emptyMap()
        }

        val params = linkedMapOf<String, String>()
        // "a=1&&b&=x" yields {a="1", b=""}. The empty segment and the empty-key entry are dropped,
        // and a repeated key keeps its first position with the last value.
        for (rawParam in paramsBody.split('&').filter { it.isNotEmpty() }) {
            val separator = rawParam.indexOf('=')
            val key = if (separator >= 0) rawParam.substring(0, separator) else rawParam
            val value = if (separator >= 0) rawParam.substring(separator + 1) else ""
            if (key.isNotEmpty()) {
                params[key] = value
            }
        }

        return params
    }

    /**
     * Resolves a single scanned placeholder literal to UTF-8 text or the empty string on failure.
     *
     * Reserved parameters must be supported, file-backed references require a containing base
     * directory, and any parse, resolve, or decode failure is converted to an empty replacement.
     */
    private fun resolveSegment(rawLiteral: String, baseDir: File?): String {
        val ref = parseLiteral(rawLiteral) ?: return ""
        // Every exception, including I/O errors from reading the file, becomes an empty
        // replacement.
        return runCatching {
            // Params are validated before any file is read or payload decoded, so a bad key never
            // causes I/O.
            validateParams(ref.params)
            val encoding = ref.params[PARAM_ENCODING]
            val bytes = when (ref.kind) {
                "file" -> resolveFileBytes(ref, baseDir)
                "base64" -> decodeBase64(ref.value)
                else -> byteArrayOf()
            }
            decodeText(bytes, encoding)
        }.getOrElse {
            ""
        }
    }

    /**
     * Loads bytes for a `file://` [ContentRef] after enforcing relative-path and directory rules.
     */
    private fun resolveFileBytes(ref: ContentRef, baseDir: File?): ByteArray {
        val raw = ref.value.trim()
        if (raw.isEmpty()) {
            throw ContentRefException("invalid_file_path", "ContentRef file path is empty.")
        }

        // The explicit "/" check matters on Windows, where File.isAbsolute is false for a path
        // without a drive letter.
        if (raw.startsWith("/") || File(raw).isAbsolute) {
            throw ContentRefException(
                "absolute_path_not_allowed",
                "Absolute ContentRef file paths are not allowed: $raw",
            )
        }

        val base = baseDir
            ?: throw ContentRefException("missing_base_dir", "ContentRef @[file://] requires baseDir.")

        val normalizedBase = base.canonicalFile
        // Canonicalizing both sides resolves ".." and symlinks before comparing. With base
        // "/data", the path "../etc/x" becomes "/etc/x" and is rejected.
        val target = File(normalizedBase, raw).canonicalFile
        val basePath = normalizedBase.path
        val prefix = if (basePath.endsWith(File.separator)) basePath else basePath + File.separator
        // The separator suffix keeps a sibling such as "/data-other" from passing the "/data"
        // check. A target equal to the base passes, but reading a directory then fails and
        // resolves to "".
        if (target.path != normalizedBase.path && !target.path.startsWith(prefix)) {
            throw ContentRefException("path_traversal", "ContentRef file path escapes baseDir: $raw")
        }

        return target.readBytes()
    }

    /**
     * Decodes a whitespace-tolerant base64 payload using standard and URL-safe decoders.
     */
    private fun decodeBase64(value: String): ByteArray {
        // Whitespace is stripped so line-wrapped payloads decode.
        val normalized = value.filterNot(Char::isWhitespace)
        if (normalized.isEmpty()) {
            return byteArrayOf()
        }

        // The standard alphabet is tried first, and the URL-safe one covers '-' and '_'.
        val decoders = listOf(Base64.getDecoder(), Base64.getUrlDecoder())
        for (decoder in decoders) {
            runCatching { decoder.decode(normalized) }.getOrNull()?.let { return it }
        }

        throw ContentRefException(
            "invalid_base64",
            "Invalid base64 ContentRef payload.",
        )
    }

    /**
     * Decodes bytes using the declared encoding, currently restricted to UTF-8 variants.
     */
    private fun decodeText(bytes: ByteArray, encoding: String?): String {
        val normalized = encoding?.trim()?.lowercase().orEmpty()
        val effectiveEncoding = normalized.ifEmpty { "utf-8" }
        // Trimming and lowercasing means " UTF-8 " is accepted. A missing or blank encoding
        // defaults to UTF-8.
        if (effectiveEncoding != "utf-8" && effectiveEncoding != "utf8") {
            throw ContentRefException(
                "unsupported_encoding",
                "Unsupported ContentRef encoding: $effectiveEncoding",
            )
        }

        // REPORT makes malformed bytes throw instead of being replaced with U+FFFD.
        val decoder = StandardCharsets.UTF_8
            .newDecoder()
            .onMalformedInput(CodingErrorAction.REPORT)
            .onUnmappableCharacter(CodingErrorAction.REPORT)

        try {
            return decoder.decode(ByteBuffer.wrap(bytes)).toString()
        } catch (cause: CharacterCodingException) {
            throw ContentRefException(
                "invalid_text_encoding",
                "ContentRef bytes are not valid UTF-8 text.",
                cause = cause,
            )
        }
    }

    /**
     * Rejects unknown content-ref parameters while allowing only the reserved [PARAM_ENCODING] key.
     */
    private fun validateParams(params: Map<String, String>) {
        // Only a key exactly equal to "__encoding" passes. Any other key, with or without the "__"
        // prefix, is rejected.
        val unknownKey = params.keys.firstOrNull { key ->
            !(key.startsWith("__") && key == PARAM_ENCODING)
        }
        if (unknownKey != null) {
            throw ContentRefException(
                "unknown_function_param",
                "Unknown ContentRef param: $unknownKey",
            )
        }
    }
}
