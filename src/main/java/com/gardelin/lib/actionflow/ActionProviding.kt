/*
 * Supplies a map of action names to their executors for registration.
 */
package com.gardelin.lib.actionflow

/**
 * 动作提供者接口。
 */
interface ActionProviding {
    val actions: Map<String, ActionExecutable>
}
