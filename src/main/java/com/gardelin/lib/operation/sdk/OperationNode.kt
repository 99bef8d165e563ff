/*
 * Immutable tree node for one operation: its type, op, string props, child items and expression.
 */
package com.gardelin.lib.operation.sdk

data class OperationNode(
    val type: String?,
    val op: String?,
    val props: Map<String, String>,
    val items: List<OperationNode>,
    val expression: String?
)
