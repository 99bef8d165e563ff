/*
 * Removes every flow variable whose name is not listed in params.keys, so only the named results
 * remain.
 */
package com.gardelin.lib.actionflow

internal class ResultFilterAction : TypedAction<ResultFilterActionParams>(ResultFilterActionParams::class.java) {
    override suspend fun executeWith(params: ResultFilterActionParams, context: ActionRuntimeContext): ActionRunResult {
        val keep = params.keys.toSet()
        // The keys are copied into a list first, so that removeResult does not change the key set
        // while it is being iterated.
        val all = context.variables.keys.toList()
        val removed = all.filter { it !in keep }
        removed.forEach { context.removeResult(it) }
        return ActionRunResult.Success(null)
    }
}
