/*
 * Lock-guarded lookup table from action names to executors; providers add entries and lookups read
 * them under the same lock.
 */
package com.gardelin.lib.actionflow

import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * 动作注册表。
 */
class ActionRegistry(
    initial: Map<String, ActionExecutable> = emptyMap()
) {
    private val lock: ReentrantLock = ReentrantLock()
    private val executables: HashMap<String, ActionExecutable> = HashMap(initial)

    /**
     * 根据动作名查询执行器。
     */
    fun findExecutable(name: String): ActionExecutable? =
        lock.withLock { executables[name] }

    /**
     * 注册单个 Provider。
     */
    fun registerProvider(provider: ActionProviding) {
        registerEntries(provider.actions)
    }

    /**
     * 注册一组执行器。
     */
    fun registerEntries(entries: Map<String, ActionExecutable>) {
        lock.withLock {
            // Existing names are overwritten, so the last registration of a name wins.
            executables.putAll(entries)
        }
    }
}
