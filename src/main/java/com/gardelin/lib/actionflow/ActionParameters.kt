package com.gardelin.lib.actionflow

/**
 * 动作参数标记接口。
 */
interface ActionParameters
