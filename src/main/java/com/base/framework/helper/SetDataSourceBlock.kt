/*
 * Wraps a suspend function and passes it the param as an Int, or 0 when it is not one.
 */
package com.base.framework.helper

internal class SetDataSourceBlock(private val function: suspend (Any?) -> List<Any>) {
    suspend operator fun invoke(param: Any?): List<Any> {
        return function.invoke(param as? Int ?: 0)
    }
}
