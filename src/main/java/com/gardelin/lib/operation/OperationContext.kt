/*
 * An abstract interpreter that walks a list of nodes and collects what they produce into one flat
 * list. Each node is either turned by toModel into an operation model and dispatched by its op
 * name to a registered operation, or passed to evaluateNode for a plain value. Subclasses supply
 * both of these. The instance holds mutable state that every operation shares: data (the root map
 * that Set and Remove rewrite), scope (used for lookups) and parentScope. processWithData resets
 * data and scope before a walk, so it is the entry point. enterScope and restoreScope swap scopes
 * around nested work.
 */
package com.gardelin.lib.operation

import kotlinx.coroutines.isActive
import kotlin.coroutines.coroutineContext

abstract class OperationContext<T, K>(
        var data: HashMap<String, Any?> = HashMap()
) {
    private val operations: HashMap<String, Operation<T, K>>
    var scope: MultiHashMap<String, Any?>
    /**
     * 父作用域，用于子节点合并作用域时使用
     * @see processInnerNodes
     */
    var parentScope: MultiHashMap<String, Any?>? = null

    init {
        operations = HashMap()
        // The initial scope wraps the same data map that Set and Remove rewrite in place.
        scope = MultiHashMap(*arrayOf(data))

        // The op string is the key that runOperation looks up, so a model whose op has no entry
        // here produces nothing.
        operations["forEach"] = ForEach(this)
        operations["for"] = For(this)
        operations["remove"] = Remove(this)
        operations["set"] = Set(this)
        operations["if"] = If(this)
        operations["include"] = Include(this)
    }

    /**
     * 创建新的作用域并添加局部值
     * @param localValues 新作用域的局部作用域
     */
    fun enterScope(frozenParent: MultiHashMap<String, Any?>, localValues: Map<String, Any?>) {
        // The new scope is built over frozenParent, and the local values are then written into
        // newScope.
        val newScope = MultiHashMap(frozenParent)
        for ((key, value) in localValues) {
            newScope[key] = value
        }
        // The caller must keep the previous scope to hand back to restoreScope.
        scope = newScope
    }

    /**
     * 返回至上一个作用域(目前作用域为内部函数维护，供外部使用)
     */
    fun restoreScope(previous: MultiHashMap<String, Any?>) {
        scope = previous
    }

    abstract suspend fun evaluateNode(node: T): Any?

    abstract fun toModel(node: T): OperationModel<*>?

    open fun expandNode(node: Any?): List<T>? = null
    /**
     * An unknown op returns null. The unchecked cast lets any model reach an operation typed for T
     * and K.
     */
    suspend fun runOperation(model: OperationModel<*>): List<Any?>? {
        @Suppress("UNCHECKED_CAST")
        val operation = operations[model.op] as Operation<Any?, Any?>?
        return operation?.operate(model)
    }

    /**
     * Any scope left from an earlier run is dropped and rebuilt over the new data.
     */
    suspend fun processWithData(data: HashMap<String, Any?>, viewModel: List<Any?>): List<Any?> {
        this.data = data
        scope = MultiHashMap(*arrayOf(this.data))
        return processInnerNodes(viewModel)
    }

    /**
     * 处理子节点
     * @param children 子节点列表
     */
    suspend fun processInnerNodes(children: List<Any?>): List<Any?> {
        // Operation results are spliced in with addAll, while a plain node adds exactly one
        // element, possibly null. For example, a "for" yielding 3 items followed by one plain node
        // gives 4 entries.
        val result = mutableListOf<Any?>()
        val context = coroutineContext
        for (child in children) {
            // On cancellation the partial list is returned instead of throwing.
            if (!context.isActive) return result

            @Suppress("UNCHECKED_CAST")
            val node = child as T
            val model = toModel(node)
            if (model != null) {
                val opResult = runOperation(model)
                opResult?.let { result.addAll(it) }
            } else {
                val evaluated = evaluateNode(node)
                result.add(evaluated)
            }

            // With a parent scope set, the scope is rebuilt over parentScope after each child,
            // with the current entries copied in. Values set by one child therefore carry over to
            // the next child.
            if (parentScope != null) {
                val currentScope = LinkedHashMap(scope)
                val next = MultiHashMap(parentScope!!)
                next.putAll(currentScope)
                scope = next
            }
        }
        return result
    }

    /**
     * 获取当前作用域拷贝
     */
    fun copyScope(): MultiHashMap<String, Any?> {
        // The copy is built from the flatten result, so later changes to scope do not go through
        // it.
        return MultiHashMap(*arrayOf(scope.flatten()))
    }
}
