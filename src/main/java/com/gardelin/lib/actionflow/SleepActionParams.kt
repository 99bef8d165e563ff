package com.gardelin.lib.actionflow

class SleepActionParams : ActionParameters {
    /**
     * Duration as text, converted with ActionParamUtil.toSeconds.
     */
    var timestamp: String? = null
}
