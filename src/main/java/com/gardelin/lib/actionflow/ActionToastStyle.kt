/*
 * Four toast styles: success, warning, error and info.
 */
package com.gardelin.lib.actionflow

enum class ActionToastStyle {
    success, warning, error, info
}
