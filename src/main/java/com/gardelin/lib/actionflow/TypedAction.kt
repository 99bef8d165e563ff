package com.gardelin.lib.actionflow

/**
 * Base action executable that handles type checking once.
 * Sub-classes only focus on business execution given strongly typed parameters.
 */
abstract class TypedAction<P : ActionParameters>(private val paramsClass: Class<*>) : ActionExecutable {

    override fun getExecutableClass(): Class<*> = paramsClass

    override suspend fun execute(parameters: ActionParameters?, context: ActionRuntimeContext): Any? {
        // Null parameters return a Failure with InvalidParameters instead of throwing. The cast
        // below is unchecked, so a mismatched type is not caught here.
        val typedParams = parameters ?: return ActionRunResult.Failure(ActionFlowError.InvalidParameters)
        @Suppress("UNCHECKED_CAST")
        return executeWith(typedParams as P, context)
    }

    abstract suspend fun executeWith(parameters: P, context: ActionRuntimeContext): Any?
}
