/*
 * Shared helpers for action flow contexts. They build OperationModels from config nodes and
 * deep-copy nested maps and lists so that stored results share no mutable structure with their
 * inputs. They merge result maps under a conflict policy, resolve parameter templates through
 * VParser, and map insert and replace flags to a write state.
 */
@file:JvmName("ActionContextSupportKt")

package com.gardelin.lib.actionflow

import com.gardelin.lib.operation.OperationModel
import com.gardelin.lib.vparser.VParser
import java.io.File

/**
 * Yields null unless op is non-empty and props are present; the child items are passed through as
 * they are.
 */
internal fun toOperationModel(node: ActionConfig): OperationModel<*>? {
    val rawOp = node.op
    val rawProps = node.props
    if (rawOp.isNullOrEmpty() || rawProps == null) {
        return null
    }
    return OperationModel<ActionConfig>(rawOp, rawProps, node.items)
}

/**
 * Each map is rebuilt as a LinkedHashMap with string keys. Null keys are dropped, and keys that
 * stringify alike collide: for 1 and "1", the later one wins. Lists and arrays become new Lists,
 * and other values are returned as they are, not copied.
 */
internal fun Any?.deepCopy(): Any? = when (this) {
    is Map<*, *> -> linkedMapOf<String, Any?>().also { target ->
        forEach { (key, value) ->
            if (key != null) {
                target[key.toString()] = value.deepCopy()
            }
        }
    }
    is List<*> -> map { it.deepCopy() }
    is Array<*> -> map { it.deepCopy() }
    else -> this
}

/**
 * The cast holds because deepCopy always turns a Map into a LinkedHashMap.
 */
@Suppress("UNCHECKED_CAST")
internal fun deepCopyMap(source: Map<String, Any?>): LinkedHashMap<String, Any?> =
    source.deepCopy() as LinkedHashMap<String, Any?>

internal fun mergeInto(
    target: MutableMap<String, Any?>,
    source: Map<String, Any?>,
    conflictPolicy: ActionResultConflictPolicy
) {
    source.forEach { (key, value) ->
        target.putWithPolicy(key, value, conflictPolicy)
    }
}

@Suppress("UNCHECKED_CAST")
internal fun MutableMap<String, Any?>.putWithPolicy(
    key: String,
    value: Any?,
    conflictPolicy: ActionResultConflictPolicy
) {
    val copiedValue = value.deepCopy()
    val incomingMap = copiedValue as? Map<String, Any?>
    val existingMap = this[key] as? MutableMap<String, Any?>
    // When both sides are maps they merge recursively whatever the policy: {a:{x:1}} plus
    // {a:{y:2}} gives {a:{x:1,y:2}}.
    if (incomingMap != null && existingMap != null) {
        mergeInto(existingMap, incomingMap, conflictPolicy)
        this[key] = existingMap
        return
    }

    // Under firstWriteWins an existing key, even one holding null, is kept; otherwise the later
    // write replaces it.
    if (conflictPolicy == ActionResultConflictPolicy.firstWriteWins && containsKey(key)) {
        return
    }
    this[key] = copiedValue
}

internal fun resolveWriteState(inserted: Boolean, replaced: Boolean): ActionResultWriteState {
    return when {
        // A replacement outranks an insertion when both flags are set.
        replaced -> ActionResultWriteState.replaced
        inserted -> ActionResultWriteState.inserted
        else -> ActionResultWriteState.ignored
    }
}

internal fun resolveValue(value: Any?, ctxMap: Map<*, *>?, configFile: File?): Any? {
    return when (value) {
        is String -> VParser.parseObj(value, ctxMap, configFile) ?: ""
        is Map<*, *> -> value.entries.associate { (k, v) ->
            val resolvedKey = VParser.parse(k?.toString(), ctxMap, configFile)
            resolvedKey to resolveValue(v, ctxMap, configFile)
        }
        is List<*> -> value.map { resolveValue(it, ctxMap, configFile) }
        is Array<*> -> value.map { resolveValue(it, ctxMap, configFile) }
        else -> value
    }
}

internal fun resolveParams(
    params: Map<String, Any?>,
    ctxMap: Map<*, *>?,
    configFile: File?
): Map<String, Any?> {
    return params.entries.associate { (rawKey, rawValue) ->
        val resolvedKey = VParser.parse(rawKey, ctxMap, configFile)
        resolvedKey to resolveValue(rawValue, ctxMap, configFile)
    }
}

/**
 * Drops entries with null values and deep-copies the rest.
 */
internal fun Map<String, Any?>.toNonNullLinkedMap(): LinkedHashMap<String, Any?> {
    val target = linkedMapOf<String, Any?>()
    forEach { (key, value) ->
        if (value != null) {
            target[key] = value.deepCopy() as Any
        }
    }
    return target
}
