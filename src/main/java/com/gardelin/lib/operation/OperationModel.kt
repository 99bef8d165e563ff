/*
 * Holds one parsed instruction: its op name, raw props and child items. Each resolve method reads
 * a single prop through ParamsUtil.lookup, which evaluates string props against the given scope,
 * then coerces the result to what the operation needs. Equality and hashing cover all three
 * fields.
 */
package com.gardelin.lib.operation

/**
 * 指令模型
 */
class OperationModel<T>(
    val op: String,
    private var props: Map<String, Any?>,
    val items: List<Any?>?
) {

    /**
     * A number is truncated and a string is parsed. For example, "5" gives 5, 2.9 gives 2, and
     * "abc" or a missing prop gives 0.
     */
    fun resolveCount(lookup: Map<String, Any?>?): Int {
        val obj = ParamsUtil.lookup(props, lookup, "count")
        return when (obj) {
            null -> 0
            is Number -> obj.toInt()
            is String -> obj.toIntOrNull() ?: 0
            else -> 0
        }
    }

    /**
     * The value is cast without a check and returned as resolved.
     */
    fun resolveDsl(lookup: Map<String, Any?>?): T? {
        @Suppress("UNCHECKED_CAST")
        val dsl = ParamsUtil.lookup(props, lookup, "dsl") as T
        return dsl
    }

    /**
     * An empty or missing "index" falls back to "__index".
     */
    fun resolveIndex(scope: Map<String, Any?>?): String {
        return try {
            ParamsUtil.lookupStringOr(props, scope, "index", "__index")
        } catch (_: IllegalArgumentException) {
            "__index"
        }
    }

    fun resolveItems(lookup: Map<String, Any?>?): Any? {
        return ParamsUtil.lookup(props, lookup, "items")
    }

    /**
     * A missing or non-scalar key makes lookupString throw, because its default is empty. That
     * case becomes "", which Set and Remove treat as nothing to do.
     */
    fun resolveKey(lookup: Map<String, Any?>?): String {
        return try {
            ParamsUtil.lookupString(props, lookup, "key")
        } catch (_: IllegalArgumentException) {
            ""
        }
    }

    /**
     * Reads the "val" prop.
     */
    fun resolveFlag(lookup: Map<String, Any?>?): Boolean {
        return ParamsUtil.lookupBoolean(props, lookup, "val")
    }

    fun resolveValue(lookup: Map<String, Any?>?): Any? {
        return ParamsUtil.lookup(props, lookup, "value")
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OperationModel<*>) return false

        if (op != other.op) return false
        if (props != other.props) return false
        if (items != other.items) return false

        return true
    }

    override fun hashCode(): Int {
        var result = op.hashCode()
        result = 31 * result + props.hashCode()
        result = 31 * result + (items?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "OperationModel(op=$op, props=$props, items=$items)"
    }
}
