/*
 * Checks OperationSDK.run on a data map and a node list parsed by DirectOperationContext:
 * expression nodes append their evaluated value to outputs, while set and remove change
 * originData. "${'$'}" writes a literal "$" in Kotlin raw strings.
 */
package com.gardelin.lib.operation

import com.gardelin.lib.operation.sdk.OperationSDK
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Test

class OperationSDKTest {

    private fun nodes(json: String) =
        OperationSDK.DirectOperationContext().parseNodes(JsonParser.parseString(json).asJsonArray)

    @Test
    fun appliesEveryOperationToTheData() {
        val result = OperationSDK.run(
            mapOf("n" to "2", "flag" to "1", "gone" to "x"),
            nodes(
                """[
                {"op":"set","props":{"key":"copy","value":"${'$'}{n}"}},
                {"op":"remove","props":{"key":"gone"}},
                {"op":"for","props":{"count":"${'$'}{n}","index":"i"},"items":[{"expression":"item-${'$'}{i}"}]},
                {"op":"forEach","props":{"items":"${'$'}.split('a,b', ',')","key":"it","index":"k"},
                    "items":[{"expression":"${'$'}{k}:${'$'}{it}"}]},
                {"op":"if","props":{"val":"${'$'}{flag}"},"items":[{"expression":"shown"}]},
                {"op":"if","props":{"val":"0"},"items":[{"expression":"hidden"}]},
                {"op":"include","props":{"dsl":"[{\"expression\":\"inc-${'$'}{copy}\"}]"}},
                {"expression":"[${'$'}{gone}]"}
                ]"""
            )
        )
        // for over n = 2 gives item-0 and item-1, split gives 0:a and 1:b, if "1" shows and if "0"
        // hides, include sees copy = 2, and the removed gone prints "[]".
        assertEquals(listOf("item-0", "item-1", "0:a", "1:b", "shown", "inc-2", "[]"), result.outputs)
        // set added copy and remove dropped gone.
        assertEquals(mapOf("n" to "2", "flag" to "1", "copy" to "2"), result.originData)
    }

    @Test
    fun loopVariablesStayInsideTheLoop() {
        val result = OperationSDK.run(
            mapOf(),
            nodes("""[{"op":"for","props":{"count":"2","index":"i"},"items":[{"expression":"${'$'}{i}"}]},
                      {"expression":"after=${'$'}{i}"},{"op":"unknown","items":[{"expression":"x"}]}]""")
        )
        // A lone ${i} yields the raw numbers 0 and 1; i is gone after the loop, giving "after=",
        // and the unknown op contributes nothing.
        assertEquals(listOf(0, 1, "after="), result.outputs)
    }
}
