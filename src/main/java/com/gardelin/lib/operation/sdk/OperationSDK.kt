/*
 * Runs a list of operation definitions against string input data and returns the outputs together
 * with the context's data map. Each call builds a fresh DirectOperationContext, so no state
 * carries over between runs. The context turns raw input into OperationNode trees. That input can
 * be a JSON string, a Gson tree, or any object Gson can serialize. Only JSON objects become nodes,
 * and only their type, op, props, items and expression fields are read. A node becomes an
 * OperationModel only when it has an op. Evaluating a node hands its expression to VParser with
 * the context's scope.
 */
package com.gardelin.lib.operation.sdk

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.gardelin.lib.operation.OperationContext
import com.gardelin.lib.operation.OperationModel
import com.gardelin.lib.vparser.VParser
import kotlinx.coroutines.runBlocking

object OperationSDK {
    /**
     * Copies the input into a HashMap<String, Any?> before passing it on, so the caller's map is
     * never the one given to processWithData. context.data is read only after processing has
     * finished.
     */
    suspend fun runSuspending(
        data: Map<String, String>,
        operations: List<Any?>
    ): OperationRunResult {
        val context = DirectOperationContext()
        val dispatch = HashMap<String, Any?>()
        for ((key, value) in data) dispatch[key] = value
        val outputs: List<Any?> = context.processWithData(dispatch, operations)
        return OperationRunResult(outputs, context.data)
    }

    /**
     * runBlocking parks the calling thread until runSuspending completes, so calling this from a
     * coroutine or a UI thread blocks that thread.
     */
    fun run(
        data: Map<String, String>,
        operations: List<Any?>
    ): OperationRunResult = runBlocking {
        runSuspending(data, operations)
    }

    class DirectOperationContext : OperationContext<OperationNode, Any?>() {
        private val gson = Gson()

        /**
         * Returns null for null input, for a string that fails to parse, and for any root that is
         * not an array. For example, "{\"op\":\"x\"}" yields null, while "[{\"op\":\"x\"}]" yields
         * one node.
         */
        override fun expandNode(node: Any?): List<OperationNode>? {
            if (node == null) {
                return null
            }
            val safeRoot = if (node is String) {
                // A parse failure on a string is swallowed here and treated as no nodes rather
                // than thrown.
                try {
                    JsonParser.parseString(node)
                } catch (_: Throwable) {
                    null
                }
            } else if (node is JsonArray) {
                node
            } else if (node is JsonElement) {
                node
            } else {
                gson.toJsonTree(node)
            }

            if (safeRoot == null) {
                return null
            }
            if (!safeRoot.isJsonArray) {
                return null
            }
            return parseNodes(safeRoot.asJsonArray)
        }

        /**
         * Returns no model when the op is missing; props and child items are passed on unchanged.
         */
        override fun toModel(node: OperationNode): OperationModel<*>? {
            val op = node.op ?: return null
            return OperationModel<Any?>(op, node.props, node.items)
        }

        /**
         * Accepts only a JSON string value; numbers, booleans, objects, arrays and JSON null all
         * give null, so {"op": 5} reads as having no op.
         */
        fun readString(obj: JsonObject, field: String): String? {
            val value = obj.get(field) ?: return null
            if (value.isJsonNull || !value.isJsonPrimitive || !value.asJsonPrimitive.isString) {
                return null
            }
            return gson.fromJson(value, String::class.java)
        }

        fun parseNode(element: JsonElement?): OperationNode? {
            if (element == null || !element.isJsonObject) {
                return null
            }
            val obj = element.asJsonObject
            val type = readString(obj, "type")
            val op = readString(obj, "op")
            // Props and items are optional and default to empty when absent.
            val propsObj = obj.getAsJsonObject("props")
            val props = if (propsObj != null) parseStringMap(propsObj) else emptyMap()
            val itemsArr = obj.getAsJsonArray("items")
            val items = if (itemsArr != null) parseNodes(itemsArr) else emptyList()
            val expression = readString(obj, "expression")
            return OperationNode(type, op, props, items, expression)
        }

        /**
         * Recurses through parseNode for nested items, keeping input order and skipping
         * non-objects, so [1, {"op":"a"}] gives one node.
         */
        fun parseNodes(array: JsonArray): List<OperationNode> {
            val nodes = ArrayList<OperationNode>()
            for (item in array) {
                val node = parseNode(item)
                if (node != null) nodes.add(node)
            }
            return nodes
        }

        // Keeps only string-valued entries, ordered by key.
        fun parseStringMap(obj: JsonObject): Map<String, String> {
            // LinkedHashMap keeps the sorted insertion order. For example, {"b":"2","a":"1","c":3}
            // yields a=1, b=2, and c is dropped because its value is not a string.
            val map = LinkedHashMap<String, String>()
            val entries: MutableSet<MutableMap.MutableEntry<String, JsonElement>> = obj.entrySet()
            val sorted = entries.sortedWith { a: MutableMap.MutableEntry<String, JsonElement>, b: MutableMap.MutableEntry<String, JsonElement> ->
                a.key.compareTo(b.key)
            }
            for (entry in sorted) {
                if (!entry.value.isJsonNull && entry.value.isJsonPrimitive && entry.value.asJsonPrimitive.isString) {
                    map[entry.key] = gson.fromJson(entry.value, String::class.java)
                }
            }
            return map
        }

        override suspend fun evaluateNode(node: OperationNode): Any? {
            // The expression may be null; whatever VParser returns is passed back unchanged.
            return VParser.parseObj(node.expression, scope)
        }
    }
}
