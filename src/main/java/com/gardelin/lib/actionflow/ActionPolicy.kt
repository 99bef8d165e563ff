package com.gardelin.lib.actionflow

/**
 * How a node runs: wait for it, skip it, or detach it into a background task.
 */
enum class ActionPolicy {
    wait, skip, detach;

    companion object {
        /**
         * Case-insensitive; a missing or unknown name gives wait.
         */
        fun parse(value: String?): ActionPolicy =
            entries.firstOrNull { it.name.equals(value?.trim(), ignoreCase = true) } ?: wait
    }
}
