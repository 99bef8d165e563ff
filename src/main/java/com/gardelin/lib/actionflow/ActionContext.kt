/*
 * Runs a list of action configs one after another inside a private coroutine scope and turns the
 * outcome into a FlowResult. It also holds shared run state under locks: the cancel and error
 * flags, per-node state records, and detached background tasks. A handle starts the run, runNodes
 * builds a SerialActionOperationContext from a state snapshot, and timeouts and exceptions are
 * mapped to results. Recorded flags then override that result, and finish closes the run once. The
 * companion holds the action registry and the factories that every context shares.
 */
package com.gardelin.lib.actionflow

import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.TimeoutCancellationException

public class ActionContext private constructor(
    conflictPolicy: ActionResultConflictPolicy,
    public val launchOptions: ActionFlowLaunchOptions
) {
    /**
     * The SupervisorJob keeps a failing detached task or run from cancelling sibling coroutines in
     * this scope.
     */
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * Guards the cancelled and error flags and the once-only check in finish, through
     * computeLocked and runWithLock.
     */
    private val lock: ReentrantLock = ReentrantLock()
    private val stateLock: ReentrantLock = ReentrantLock()
    private val maintenanceLock: ReentrantLock = ReentrantLock()
    private val cancellationToken: CancellationToken = CancellationToken()
    private val detachTracker: DetachTaskTracker = DetachTaskTracker()
    private val uiFeedback: ActionUIFeedback = getUiFeedbackFactory()()
    private val stateRecords: HashMap<String, Any?> = HashMap()
    private var flowNetContext: FlowNetContext? = null
    private var conflictPolicyField: ActionResultConflictPolicy = conflictPolicy
    private var error: ActionFlowError? = null
    private var cancelled: Boolean = false
    private var maintenanceJob: Job? = null
    private var runDeferred: Deferred<FlowResult>? = null

    public fun getCancellationToken(): CancellationToken {
        return cancellationToken
    }

    internal fun getDetachTracker(): DetachTaskTracker {
        return detachTracker
    }

    /**
     * Creates the context lazily on first call under the instance monitor, so concurrent callers
     * get the same object.
     */
    public fun getFlowNetContext(): FlowNetContext {
        return synchronized(this) {
            var value = flowNetContext
            if (value == null) {
                value = getFlowNetFactory()()
                flowNetContext = value
            }
            value
        } ?: NoopFlowNetContext()
    }

    public fun getConflictPolicy(): ActionResultConflictPolicy {
        return conflictPolicyField
    }

    public suspend fun showFinalStatus(status: ActionUIFinalStatus? = null, delaySeconds: Double = 1.5) {
        uiFeedback.showFinalStatus(status, delaySeconds)
    }

    /**
     * The task is registered before its coroutine is launched, so the tracker and the sweep loop
     * already know the id when the job starts.
     */
    public suspend fun launchDetached(name: String, label: String?, block: suspend (taskId: String) -> Pair<DetachTaskStatus, String?>): String {
        // The sweep loop is shared by all detached tasks and runs while any is tracked, so it is
        // started once the task is registered.
        val taskId = UUID.randomUUID().toString()
        detachTracker.register(taskId, action = name, nodeId = label)
        startDetachMaintenanceLoopIfNeeded()
        val job = scope.launch {
            // The heartbeat is a child of the task coroutine, so cancelling the task also stops
            // it.
            detachTracker.markRunning(taskId)
            // Reports liveness once per second while the task runs.
            val heartbeatJob = launch {
                while (true) {
                    delay(1_000)
                    detachTracker.heartbeat(taskId)
                }
            }
            val outcome = try {
                block(taskId)
            } catch (error: CancellationException) {
                Pair(DetachTaskStatus.cancelled, error.message)
            } catch (error: Throwable) {
                Pair(DetachTaskStatus.failed, error.message)
            } finally {
                heartbeatJob.cancel()
            }
            detachTracker.finish(
                taskId,
                status = outcome.first,
                lastError = outcome.second
            )
        }
        // The callback is handed to the tracker and detaches this task's scope from the flow net
        // context, if one was created.
        detachTracker.attach(taskId, job) {
            flowNetContext?.detachScope(taskId)
        }
        return taskId
    }

    public fun logMessage(message: String?) {
        // A null message prints an empty line.
        val output = if (message != null) message else ""
        println(output)
    }

    public fun <T> computeLocked(block: () -> T): T {
        return lock.withLock { block() }
    }

    public fun getStateSnapshot(): Map<String, Any?> {
        return copyStateMap()
    }

    private suspend fun runNodes(
        nodes: List<ActionConfig>,
        data: Map<String, Any?>?,
        timeoutMs: Int,
        resultData: Map<String, Any?>?
    ): FlowResult {
        // A caller-supplied resultData is deep-copied; otherwise the run starts from a copy of the
        // recorded states, so node writes never touch stateRecords directly.
        val initialLocalData = resultData?.let { deepCopyMap(it) } ?: getStateSnapshot()
        val operationContext = SerialActionOperationContext(
            actionContext = this,
            baseFlowData = initialLocalData,
            optionalFlowData = data
        )
        // Negative timeouts are clamped, for example -5 becomes 0.
        val safeTimeoutMs = if (timeoutMs > 0) timeoutMs else 0
        val deferred = scope.async {
            try {
                withTimeout(safeTimeoutMs.toLong()) {
                    operationContext.runNodesSerially(nodes)
                    FlowResult.Success(operationContext.copyLocalData())
                }
            } catch (timeout: TimeoutCancellationException) {
                FlowResult.Timeout
            } catch (cancelled: CancellationException) {
                // Cancellation caused by finish returns the data collected so far, and any other
                // cancellation counts as an unknown error.
                if (getCancellationToken().isCancelled()) {
                    FlowResult.Success(operationContext.copyLocalData())
                } else {
                    FlowResult.Error(ActionFlowError.Unknown)
                }
            } catch (error: Throwable) {
                FlowResult.Error(ActionFlowError.Unknown)
            }
        }
        // Replaces the outer handle deferred, so a forced cancel now targets the node run itself.
        runDeferred = deferred
        var result = try {
            deferred.await()
        } catch (cancelled: CancellationException) {
            if (cancellationToken.isCancelled()) {
                FlowResult.Success(operationContext.copyLocalData())
            } else {
                FlowResult.Error(ActionFlowError.Unknown)
            }
        } catch (error: Throwable) {
            FlowResult.Error(ActionFlowError.Unknown)
        }
        // Recorded flags take precedence over the run's own outcome, and cancel wins over error.
        // For example, a timeout after failWith(e) returns Error(e), and a successful run after
        // cancel() returns Canceled.
        if (readCancelled()) {
            result = FlowResult.Canceled
        } else {
            readError()?.let {
                result = FlowResult.Error(it)
            }
        }
        // finish is idempotent, so this only closes the run if cancel, failWith or an earlier
        // finish have not already done so.
        finish(cancelRunningOperation = false)
        return result
    }

    public suspend fun notifyStarted() {
        uiFeedback.hideLoading()
    }

    public suspend fun notifyProgress(progress: Int) {
        uiFeedback.setProgress(progress)
    }

    public suspend fun showToast(message: String, style: ActionToastStyle) {
        uiFeedback.showToast(message, style)
    }

    public fun readError(): ActionFlowError? {
        return computeLocked { error }
    }

    public fun readCancelled(): Boolean {
        return computeLocked { cancelled }
    }

    /**
     * Returns a deep copy taken under stateLock, so callers can mutate it freely.
     */
    public fun copyStateMap(): LinkedHashMap<String, Any?> {
        return stateLock.withLock { deepCopyMap(stateRecords) }
    }

    private fun startDetachMaintenanceLoopIfNeeded() {
        maintenanceLock.withLock {
            // Checked under maintenanceLock, so at most one sweep loop runs per context.
            if (maintenanceJob != null) return
            maintenanceJob = scope.launch {
                while (true) {
                    val config = getDetachConfig()
                    detachTracker.maintain(Timestamp.now(), config)
                    // The loop ends once every record is swept away; the next launch starts it again.
                    val swept = maintenanceLock.withLock {
                        detachTracker.isEmpty().also { if (it) maintenanceJob = null }
                    }
                    if (swept) break
                    // An interval of 0 or less becomes 1 ms, so the loop never spins without
                    // delay.
                    delay(config.sweepIntervalMs.coerceAtLeast(1L))
                }
            }
        }
    }

    internal fun runWithLock(block: () -> Unit) {
        lock.withLock { block() }
    }

    internal fun recordState(name: String?, state: ActionState) {
        if (name == null) return
        val json = HashMap<String, Any?>()
        json["startTime"] = state.startTime.toString()
        json["finishTime"] = state.finishTime.toString()
        json["state"] = state.state
        // errorMsg is left out when it is null or empty.
        if (!state.errorMsg.isNullOrEmpty()) {
            json["errorMsg"] = state.errorMsg
        }
        stateLock.withLock {
            stateRecords["@$name"] = json
        }
    }

    internal fun getExecutable(named: String): ActionExecutable? {
        return registry.findExecutable(named)
    }

    public suspend fun cancel(force: Boolean = false) {
        // The flag is set before finish, so runNodes sees it and reports Canceled.
        runWithLock { cancelled = true }
        // Only force = true cancels the running node work, and otherwise the run is only marked as
        // finished.
        finish(cancelRunningOperation = force)
    }

    public suspend fun failWith(failure: ActionFlowError) {
        // The stored error becomes the run's result once runNodes completes, unless the run was
        // also cancelled.
        runWithLock { error = failure }
        finish(cancelRunningOperation = false)
    }

    public suspend fun finish(cancelRunningOperation: Boolean = false) {
        // The cancellation token acts as a once flag: only the first caller that cancels it under
        // the lock goes on to close resources and show the final status.
        val first = computeLocked {
            if (cancellationToken.isCancelled()) {
                false
            } else {
                cancellationToken.cancel()
                true
            }
        }
        if (!first) return
        if (cancelRunningOperation) {
            runDeferred?.cancel()
        }
        flowNetContext?.close()
        showFinalStatus()
    }

    public companion object {
        /**
         * Shared by every context and preloaded with the built-in provider; getExecutable resolves
         * names against it.
         */
        private val registry: ActionRegistry = ActionRegistry().apply {
            registerProvider(BuiltinActionProvider())
        }
        private val configLock: ReentrantLock = ReentrantLock()
        private var detachConfig = DetachAutoCleanupConfig()
        private val flowNetLock: ReentrantLock = ReentrantLock()
        private var flowNetFactory: () -> FlowNetContext = { DefaultFlowNetContext() }
        private val uiFeedbackLock: ReentrantLock = ReentrantLock()
        private var uiFeedbackFactory: () -> ActionUIFeedback = { ActionLoaderUIFeedback(ActionLoader()) }

        /**
         * Read under configLock on each sweep, so each pass uses the config current at that
         * moment.
         */
        private fun getDetachConfig(): DetachAutoCleanupConfig {
            return configLock.withLock { detachConfig }
        }

        private fun getFlowNetFactory(): () -> FlowNetContext {
            return flowNetLock.withLock { flowNetFactory }
        }

        private fun getUiFeedbackFactory(): () -> ActionUIFeedback {
            return uiFeedbackLock.withLock { uiFeedbackFactory }
        }

        /**
         * Suspends until the whole run ends, and the default timeout is 30000 ms.
         */
        public suspend fun startWithNodes(
            nodes: List<ActionConfig>,
            data: Map<String, Any?>? = null,
            timeoutMs: Int = 30000,
            conflictPolicy: ActionResultConflictPolicy = ActionResultConflictPolicy.lastWriteWins,
            launchOptions: ActionFlowLaunchOptions = ActionFlowLaunchOptions()
        ): FlowResult {
            return createHandle(
                nodes = nodes,
                data = data,
                timeoutMs = timeoutMs,
                resultConflictPolicy = conflictPolicy,
                launchOptions = launchOptions
            ).await()
        }

        public fun createHandle(
            nodes: List<ActionConfig>,
            data: Map<String, Any?>? = null,
            timeoutMs: Int = 30000,
            resultConflictPolicy: ActionResultConflictPolicy = ActionResultConflictPolicy.lastWriteWins,
            launchOptions: ActionFlowLaunchOptions = ActionFlowLaunchOptions()
        ): FlowHandle {
            return createHandleInternal(
                nodes = nodes,
                data = data,
                timeoutMs = timeoutMs,
                conflictPolicy = resultConflictPolicy,
                launchOptions = launchOptions,
                resultData = null
            )
        }

        private fun createHandleInternal(
            nodes: List<ActionConfig>,
            data: Map<String, Any?>?,
            timeoutMs: Int,
            conflictPolicy: ActionResultConflictPolicy,
            launchOptions: ActionFlowLaunchOptions,
            resultData: Map<String, Any?>?
        ): FlowHandle {
            val context = ActionContext(conflictPolicy, launchOptions)
            // Started lazily so runDeferred is assigned before the body runs. A forced cancel
            // issued right away can therefore reach the run before runNodes replaces the field.
            val deferred = context.scope.async(start = CoroutineStart.LAZY) {
                context.runNodes(nodes, data, timeoutMs, resultData)
            }
            context.runDeferred = deferred
            deferred.start()
            return FlowHandle(context, deferred)
        }

    }
}
