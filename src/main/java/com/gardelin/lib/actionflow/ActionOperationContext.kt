/*
 * Runs a tree of action-flow nodes. Each context parses an ActionConfig into an ActionNode, and
 * each composite node gets its own serial or concurrent child context, seeded with a snapshot of
 * the current flow data. runNode picks the path from the node kind and its policy (skip, detach,
 * wait). Atomic actions decode their params through Gson and store successful results in the
 * target context's data under the node id. Composite results go to the parent, and progress is
 * recorded in the shared ActionContext; the local data map is guarded by a ReentrantLock.
 */
package com.gardelin.lib.actionflow

import com.google.gson.Gson
import com.gardelin.lib.operation.MultiHashMap
import com.gardelin.lib.operation.OperationContext
import com.gardelin.lib.operation.OperationModel
import com.gardelin.lib.vparser.util.ValExp
import kotlin.concurrent.withLock
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import java.util.concurrent.locks.ReentrantLock

internal abstract class ActionOperationContext<K>(
    actionContext: ActionContext,
    val mode: ActionOperationContextMode,
    baseFlowData: Map<String, Any?>,
    optionalFlowDataArg: Map<String, Any?>? = null
) : OperationContext<ActionConfig, K>() {
    val context: ActionContext = actionContext
    private val gson = Gson()
    val baseFlowData: LinkedHashMap<String, Any?> = baseFlowData.toNonNullLinkedMap()
    val optionalFlowData: LinkedHashMap<String, Any?>? = optionalFlowDataArg?.toNonNullLinkedMap()
    private val lock = ReentrantLock()

    init {
        // Each context starts with an empty local result map, whatever its parent holds, so writes
        // made here stay local until a parent merges or stores them.
        data = HashMap()
        // Reads through scope see both this context's local results and the base flow data it was
        // created with; buildFlowDataSnapshot flattens this view.
        scope = MultiHashMap(data, this.baseFlowData)
    }

    override fun toModel(model: ActionConfig): OperationModel<*>? {
        return toOperationModel(model)
    }

    /**
     * The config is parsed against a snapshot of the flow data plus the recorded node states, with
     * the launch options' baseDir passed as the config file.
     */
    fun parseConfig(config: ActionConfig): ActionNode {
        val parsed = config.parse(
            ctxMap = buildFlowDataSnapshot(),
            configFile = context.launchOptions.resolve().baseDir
        )
        return toActionNode(parsed)
    }

    /**
     * Each composite gets a fresh child context built from the snapshot taken at conversion time,
     * so values written to this context afterwards are not part of the child's baseFlowData.
     */
    fun toActionNode(node: ParsedActionNode): ActionNode {
        return when (node) {
            is ParsedActionNode.Action -> {
                ActionNode.Action(
                    policy = node.policy,
                    id = node.id,
                    action = node.action,
                    params = node.params
                )
            }

            is ParsedActionNode.Sequential -> {
                ActionNode.Sequential(
                    policy = node.policy,
                    id = node.id,
                    items = node.items,
                    context = createSerialContext(buildFlowDataSnapshot())
                )
            }

            is ParsedActionNode.Concurrent -> {
                ActionNode.Concurrent(
                    policy = node.policy,
                    id = node.id,
                    items = node.items,
                    context = createConcurrentContext(buildFlowDataSnapshot())
                )
            }
        }
    }
    fun createConcurrentContext(baseFlowData: Map<String, Any?>): ConcurrentActionOperationContext {
        return ConcurrentActionOperationContext(context, baseFlowData)
    }

    fun createSerialContext(baseFlowData: Map<String, Any?>): SerialActionOperationContext {
        return SerialActionOperationContext(context, baseFlowData)
    }

    /**
     * The child's map is copied under the child's own lock and then merged under this context's
     * lock; the two locks are taken one after the other, never nested. An empty child returns
     * without locking.
     */
    fun mergeChildData(child: ActionOperationContext<*>) {
        val childData = child.copyLocalData()
        if (childData.isEmpty()) return
        lock.withLock {
            mergeInto(data, childData, context.getConflictPolicy())
        }
    }

    @Suppress("UNCHECKED_CAST")
    suspend fun runNodesSerially(nodes: List<ActionConfig>): List<K> {
        val processData = HashMap<String, Any?>().apply {
            putAll(baseFlowData.toNonNullLinkedMap())
            putAll(optionalFlowData.orEmpty())
        }
        return processWithData(processData, nodes) as List<K>
    }

    /**
     * A node still "doing" gets finishTime 0; any other status is stamped with the current time.
     */
    private fun updateNodeState(id: String?, status: String, startTime: Long, err: String? = null) {
        val state = ActionState(
            state = status,
            startTime = startTime,
            finishTime = if (status == "doing") 0 else Timestamp.now(),
            errorMsg = err
        )
        context.recordState(id, state)
    }

    /**
     * Recorded node states are put last, so a state key overwrites a data or base-flow value with
     * the same name.
     */
    private fun buildFlowDataSnapshot(): LinkedHashMap<String, Any?> {
        return lock.withLock {
            scope.flatten().toNonNullLinkedMap().apply {
                putAll(context.copyStateMap())
            }
        }
    }

    fun copyLocalData(): LinkedHashMap<String, Any?> {
        return lock.withLock {
            data.toNonNullLinkedMap()
        }
    }

    /**
     * Returns ignored when the run is cancelled, the id is null or empty, or the result is null.
     * Under firstWriteWins an existing id is left alone; otherwise a deep copy is stored. For a
     * new id, resolveWriteState gets (true, false); when an existing id is overwritten, it gets
     * (false, true).
     */
    fun writeResult(id: String?, result: Any?): ActionResultWriteState {
        if (context.getCancellationToken().isCancelled() || id.isNullOrEmpty() || result == null) {
            return ActionResultWriteState.ignored
        }
        return lock.withLock {
            val existed = data.containsKey(id)
            if (context.getConflictPolicy() == ActionResultConflictPolicy.firstWriteWins && existed) {
                return@withLock ActionResultWriteState.skippedByPolicy
            }
            data[id] = result.deepCopy() as Any
            resolveWriteState(!existed, existed)
        }
    }

    /**
     * Does nothing once the run is cancelled or when the id is null or empty.
     */
    fun removeResult(id: String?) {
        if (context.getCancellationToken().isCancelled() || id.isNullOrEmpty()) {
            return
        }
        lock.withLock {
            ValExp.remove(id, data)
        }
    }

    /**
     * An action node runs only when parentContext is not null, and its result goes into that
     * parent; with a null parent the action is passed over. Composite nodes run in the child
     * context attached at conversion.
     */
    suspend fun runNode(node: ActionNode, parentContext: ActionOperationContext<*>?) {
        when (node) {
            is ActionNode.Action -> {
                if (parentContext != null) {
                    runAtomicAction(parentContext, node.policy, node.id, node.action, node.params)
                }
            }

            is ActionNode.Sequential -> {
                runCompositeNode(node.policy, node.id, node.items, node.context, parentContext)
            }

            is ActionNode.Concurrent -> {
                runCompositeNode(node.policy, node.id, node.items, node.context, parentContext)
            }
        }
    }

    /**
     * The context parameter is the context receiving the result, and its context property is the
     * shared ActionContext used for cancellation, logging and executables.
     */
    private suspend fun runAtomicAction(
        context: ActionOperationContext<*>,
        policy: ActionPolicy,
        id: String?,
        action: String,
        params: Map<String, Any?>
    ) {
        val execution: suspend () -> Unit = {
            executeAtomicAction(context, id, action, params)
        }
        when (policy) {
            // Skipped nodes record no state at all.
            ActionPolicy.skip -> Unit
            ActionPolicy.detach -> runDetachedComposite(context.context, action, id, execution)
            ActionPolicy.wait -> execution()
        }
    }

    private suspend fun runCompositeNode(
        policy: ActionPolicy,
        id: String?,
        items: List<ActionConfig>,
        childContext: ActionOperationContext<*>,
        parentContext: ActionOperationContext<*>?
    ) {
        // The node is marked "doing" before its items run. If the child's ActionContext holds an
        // error afterwards, the node ends as "error" with that error's display message; otherwise
        // it ends as "success".
        val execution: suspend () -> Unit = {
            val startTime = Timestamp.now()
            updateNodeState(id, "doing", startTime)
            var nodeStatus = "success"
            var errMsg: String? = null
            when (childContext.mode) {
                ActionOperationContextMode.serial -> {
                    (childContext as SerialActionOperationContext).runNodesSerially(items)
                }

                ActionOperationContextMode.concurrent -> {
                    runConcurrentNodes(childContext as ConcurrentActionOperationContext, items)
                }
            }
            childContext.context.readError()?.let { error ->
                nodeStatus = "error"
                errMsg = error.toDisplayMessage()
            }
            if (parentContext != null) {
                // With an id, the child's whole local map is stored as a single entry under that
                // id; without one, the child's keys are merged flat into the parent.
                if (!id.isNullOrEmpty()) {
                    parentContext.writeResult(id, childContext.copyLocalData())
                } else {
                    parentContext.mergeChildData(childContext)
                }
            }
            updateNodeState(id, nodeStatus, startTime, errMsg)
        }
        when (policy) {
            ActionPolicy.skip -> Unit
            ActionPolicy.detach -> {
                val compositeAction = if (childContext.mode == ActionOperationContextMode.concurrent) {
                    "concurrent"
                } else {
                    "sequential"
                }
                runDetachedComposite(childContext.context, compositeAction, id, execution)
            }

            ActionPolicy.wait -> execution()
        }
    }

    /**
     * Once execution returns, the detached block reports success with no message; the status of
     * the work inside is not carried through.
     */
    private suspend fun runDetachedComposite(context: ActionContext, action: String, id: String?, execution: suspend () -> Unit) {
        context.launchDetached(action, id) {
            ActionExecutionScope.withDetachedBranch(it) {
                execution()
                DetachTaskStatus.success to null
            }
        }
    }

    private suspend fun runConcurrentNodes(
        concurrentContext: ConcurrentActionOperationContext,
        nodes: List<ActionConfig>
    ) {
        // The list returned from the concurrent context's serial run is used as the set of nodes
        // to launch.
        val preprocessed = concurrentContext.runNodesSerially(nodes)

        coroutineScope {
            // Each finished task reports whether the remaining tasks must be cancelled.
            val interruptSignal = Channel<Boolean>(preprocessed.size.coerceAtLeast(1))
            val tasks = preprocessed.map { node ->
                launch(start = CoroutineStart.ATOMIC) {
                    try {
                        concurrentContext.runNode(node, concurrentContext)
                    } finally {
                        interruptSignal.trySend(
                            concurrentContext.context.readError() != null ||
                                    concurrentContext.context.readCancelled()  ||
                                    concurrentContext.context.getCancellationToken().isCancelled()
                        )
                    }
                }
            }
            // Exactly one signal is received per task. For example, with three tasks where the
            // second reports an error, the first signal is false, the second is true and cancels
            // every task still active, and the third signal then comes from the cancelled task's
            // finally.
            repeat(tasks.size) {
                if (interruptSignal.receive()) {
                    tasks.forEach { task ->
                        if (task.isActive) {
                            task.cancel()
                        }
                    }
                }
            }
            // Cancelled tasks are joined so their finally blocks finish before the scope returns.
            tasks.joinAll()
            interruptSignal.close()
        }
    }

    private suspend fun executeAtomicAction(
        context: ActionOperationContext<*>,
        id: String?,
        action: String,
        params: Map<String, Any?>
    ): Pair<DetachTaskStatus, String?> {
        // A cancelled run returns before any state is recorded for this node.
        if (context.context.getCancellationToken().isCancelled()) {
            return DetachTaskStatus.cancelled to null
        }
        val startTime = Timestamp.now()
        updateNodeState(id, "doing", startTime)

        val executable = context.context.getExecutable(action)
        if (executable == null) {
            val errorMessage = "action not registered: $action"
            context.context.logMessage(errorMessage)
            updateNodeState(id, "error", startTime, errorMessage)
            return DetachTaskStatus.failed to errorMessage
        }

        val runtimeContext = ActionRuntimeContext(context)
        when (val result = executeWithParams(executable, params, runtimeContext)) {
            is ActionRunResult.Success -> {
                // A write skipped by policy is only logged; the node is still recorded as
                // "success".
                if (runtimeContext.writeResult(id.orEmpty(), result.data) == ActionResultWriteState.skippedByPolicy) {
                    context.context.logMessage(
                        "ActionFlow result write skipped by policy, id=${id.orEmpty()}, action=$action"
                    )
                }
                updateNodeState(id, "success", startTime)
                return DetachTaskStatus.success to null
            }

            is ActionRunResult.Failure -> {
                val errorMessage = result.error.toDisplayMessage()
                context.context.logMessage(errorMessage)
                updateNodeState(id, "error", startTime, errorMessage)
                return DetachTaskStatus.failed to errorMessage
            }
        }
    }

    private suspend fun executeWithParams(
        executable: ActionExecutable,
        params: Map<String, Any?>?,
        context: ActionRuntimeContext
    ): ActionRunResult {
        // Params are turned into JSON and back into an instance of the executable's parameter
        // class, with null params becoming an empty map. A thrown exception or a null decode
        // result both end in failInvalidParameters.
        val parameters = try {
            val json = gson.toJson(params ?: emptyMap<String, Any>())
            gson.fromJson(json, executable.getExecutableClass())
        } catch (e: Throwable) {
            return failInvalidParameters(executable, context)
        } ?: return failInvalidParameters(executable, context)
        return executable.execute(parameters as ActionParameters, context) as ActionRunResult
    }

    private suspend fun failInvalidParameters(
        executable: ActionExecutable,
        context: ActionRuntimeContext
    ): ActionRunResult {
        // The message and error are reported on the runtime context, and the same
        // InvalidParameters error is returned as a Failure. executeAtomicAction then logs it and
        // records the node as "error".
        context.setMessage("Action params decode failed: ${executable.getExecutableClass().simpleName}")
        context.reportError(ActionFlowError.InvalidParameters)
        return ActionRunResult.Failure(ActionFlowError.InvalidParameters)
    }
}
