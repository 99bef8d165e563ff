/*
 * Carries a detached flag and a request scope id in thread-locals, tied to a coroutine through a
 * ThreadContextElement so they follow it across thread switches. withDetachedBranch runs its block
 * with the flag set to true and the given id. Outside such a branch the flag reads false and the
 * id reads null.
 */
package com.gardelin.lib.actionflow

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ThreadContextElement
import kotlinx.coroutines.withContext

/**
 * 动作执行期的协程上下文辅助类，
 * 在分离分支中按线程传递分离标记与请求作用域 ID。
 */
internal object ActionExecutionScope {
    private val requestScopeIdLocal = ThreadLocal<String?>()
    private val detachedLocal = ThreadLocal.withInitial { false }

    fun currentScopeId(): String? = requestScopeIdLocal.get()

    fun isDetached(): Boolean = detachedLocal.get()

    suspend fun <T> withDetachedBranch(
        requestScopeId: String,
        block: suspend () -> T
    ): T {
        return withContext(DetachedBranchContext(isDetached = true, requestScopeId = requestScopeId)) {
            block()
        }
    }

    private data class DetachedScopeState(
        val isDetached: Boolean,
        val requestScopeId: String?
    )

    private class DetachedBranchContext(
        val isDetached: Boolean,
        val requestScopeId: String
    ) : AbstractCoroutineContextElement(Key), ThreadContextElement<DetachedScopeState> {
        companion object Key : CoroutineContext.Key<DetachedBranchContext>

        /**
         * This runs each time the coroutine resumes on a thread. It saves the thread's prior
         * values so that restoreThreadContext can put them back when the coroutine suspends or
         * ends, keeping them from leaking to other work on that thread.
         */
        override fun updateThreadContext(context: CoroutineContext): DetachedScopeState {
            val previous = DetachedScopeState(
                isDetached = detachedLocal.get(),
                requestScopeId = requestScopeIdLocal.get()
            )
            detachedLocal.set(isDetached)
            requestScopeIdLocal.set(requestScopeId)
            return previous
        }

        override fun restoreThreadContext(context: CoroutineContext, oldState: DetachedScopeState) {
            detachedLocal.set(oldState.isDetached)
            requestScopeIdLocal.set(oldState.requestScopeId)
        }
    }
}
