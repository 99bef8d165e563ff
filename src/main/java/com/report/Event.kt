/*
 * One queued report: an event name, four string parameters and its millisecond timestamp.
 */
package com.report

data class Event(var event: String,
                 var p1: String,
                 var p2: String,
                 var p3: String,
                 var p4: String,
                 var time: Long
)
