package com.gardelin.lib.actionflow

/**
 * DSL: Toast action
 */
class ToastActionParams : ActionParameters {
    /** Toast 文案 */
    var message: String? = null

    /** Toast 类型/样式 */
    var style: String? = null
}
