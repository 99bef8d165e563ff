/*
 * Expands source items into static canvas cells through an OperationContext. expand flattens the
 * data and blocks on processWithData. The context maps "op" items with a non-blank action to
 * OperationModels with string props, turns included nodes (JSON strings, JSONArrays or lists) into
 * source items, and builds cells via builder.buildCell with the inherited scope and the file.
 */
package com.renvinia.reactcanvasnative.Bridge

import com.gardelin.lib.operation.MultiHashMap
import com.gardelin.lib.operation.OperationContext
import com.gardelin.lib.operation.OperationModel
import com.renvinia.reactcanvasnative.Build.ReactCanvasNativeDocumentBuilder
import com.renvinia.reactcanvasnative.Source.ReactCanvasNativeSourceItem
import com.renvinia.reactcanvasnative.Source.ReactCanvasNativeSourceParser
import com.renvinia.reactcanvasnative.Source.normalizeMap
import com.renvinia.reactcanvasnative.Source.toSourceMap
import com.renvinia.staticcanvas.StaticCanvasCell
import java.io.File
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject

object OperationBridge {
    fun expand(
        items: List<ReactCanvasNativeSourceItem>,
        data: Map<String, Any?>,
        file: File?,
        builder: ReactCanvasNativeDocumentBuilder,
    ): List<StaticCanvasCell> {
        val context = ReactCanvasNativeOperationContext(
            builder = builder,
            file = file,
        )
        val plainData = HashMap<String, Any?>().apply {
            @Suppress("UNCHECKED_CAST")
            putAll(data.toPlainMap() as Map<String, Any?>)
        }
        return runBlocking {
            // runBlocking holds the calling thread until processing finishes; each result is cast,
            // not filtered, so a non-cell result throws ClassCastException.
            context.processWithData(plainData, items).map { it as StaticCanvasCell }
        }
    }

    /**
     * Only a MultiHashMap is rebuilt, flattened into a LinkedHashMap with keys turned into
     * strings, so keys with equal string forms keep the later value; other maps return unchanged.
     */
    fun Map<*, *>.toPlainMap(): Map<*, *> {
        if (this !is MultiHashMap<*, *>) {
            return this
        }
        val result = LinkedHashMap<Any?, Any?>()
        for ((key, value) in flatten()) {
            result[key.toString()] = value
        }
        return result
    }

    class ReactCanvasNativeOperationContext(
        private val builder: ReactCanvasNativeDocumentBuilder,
        private val file: File?,
    ) : OperationContext<ReactCanvasNativeSourceItem, StaticCanvasCell>() {

        override fun expandNode(node: Any?): List<ReactCanvasNativeSourceItem>? {
            // Wrapping under "cells" lets the parser treat the input as an object field before the
            // parsed list is read back; a malformed string yields null, but JSONArray parse errors
            // propagate.
            val payload = when (node) {
                is String -> runCatching {
                    ReactCanvasNativeSourceParser.parseObject(
                        JSONObject().put("cells", JSONArray(node)),
                    ).raw["cells"]
                }.getOrNull()
                is JSONArray -> ReactCanvasNativeSourceParser.parseObject(
                    JSONObject().put("cells", node),
                ).raw["cells"]
                is List<*> -> node
                else -> null
            }
            // A non-list payload returns null instead of an empty list.
            val list = payload as? List<*> ?: return null
            // Null entries are dropped but indices keep their original positions, so [a, null, b]
            // yields include[0] and include[2].
            return list.mapIndexedNotNull { index, raw ->
                raw?.let { ReactCanvasNativeSourceItem(it.toSourceMap("ReactCanvasNative include[$index]"), "include[$index]") }
            }
        }

        override fun toModel(model: ReactCanvasNativeSourceItem): OperationModel<*>? {
            if (model.type != "op") {
                return null
            }
            // A missing or blank action also returns null, so the item is not treated as an
            // operation.
            val action = model.raw["action"]?.toString()?.takeIf { it.isNotBlank() } ?: return null
            return OperationModel<Any?>(
                op = action,
                props = model.raw["props"].toStringProps(),
                items = model.react,
            )
        }

        override suspend fun evaluateNode(item: ReactCanvasNativeSourceItem): StaticCanvasCell {
            return builder.buildCell(item, scope, file)
        }

        fun Any?.toStringProps(): Map<String, String> {
            val source = this?.toSourceMap("ReactCanvasNative op.props") ?: return emptyMap()
            val result = linkedMapOf<String, String>()
            for ((key, value) in source) {
                // Null becomes an empty string, scalars use toString, and anything else is
                // serialized as JSON.
                result[key] = when (value) {
                    null -> ""
                    is String -> value
                    is Number, is Boolean, is Char -> value.toString()
                    else -> value.toJsonString()
                }
            }
            // An explicit key wins; otherwise the raw item value supplies it, e.g. {item: 5} gives
            // key "5".
            if (!result.containsKey("key") && source["item"] != null) {
                result["key"] = source["item"].toString()
            }
            return result
        }

        fun Any.toJsonString(): String =
            this.toJsonValue().let { value ->
                when (value) {
                    is JSONObject -> value.toString()
                    is JSONArray -> value.toString()
                    else -> JSONObject.wrap(value)?.toString() ?: "null"
                }
            }

        /**
         * Recursively turns maps and lists into JSONObject and JSONArray, normalizing maps first;
         * null becomes JSONObject.NULL and other values pass through.
         */
        fun Any?.toJsonValue(): Any {
            return when (this) {
                null -> JSONObject.NULL
                is Map<*, *> -> JSONObject(this.normalizeMap().mapValues { (_, value) -> value.toJsonValue() })
                is List<*> -> JSONArray(map { it.toJsonValue() })
                else -> this
            }
        }
    }
}
