package com.gardelin.lib.actionflow

class SleepActionParams : ActionParameters {
    /**
     * Duration in milliseconds as text, converted with ActionParamUtil.toDouble.
     */
    var timestamp: String? = null
}
