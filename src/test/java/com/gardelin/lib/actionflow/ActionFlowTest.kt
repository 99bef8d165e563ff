/*
 * Runs action-flow node lists through ActionContext.startWithNodes against a loopback server
 * started per test and stopped in @After. run() swaps "#{" for "${", parses the nodes with Gson
 * and supplies base and city as variables, with a 30 000 ms default timeout. One test covers
 * requests in json, xml and plain format, a concurrent group, html and xml parsing, forEach, log
 * and resultFilter. The other checks each way a flow ends, error, cancel, finish and timeout, each
 * returned as its own FlowResult case.
 */
package com.gardelin.lib.actionflow

import com.gardelin.base
import com.gardelin.startLoopbackServer
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ActionFlowTest {
    /**
     * An instance field, so with JUnit's new instance per test each test gets its own server.
     */
    private val server = startLoopbackServer()

    @After
    fun stop() = server.stop(0)

    /** Nodes as a V3 bundle's "depends" holds them; "#{" stands for "${". */
    private fun run(json: String, timeoutMs: Int = 30000): FlowResult = runBlocking {
        val nodes = Gson().fromJson(json.replace("#{", "\${"), Array<ActionConfig>::class.java).toList()
        // Variables referenced in the nodes must be in this map; timeoutMs bounds the whole run.
        ActionContext.startWithNodes(nodes, mapOf("base" to server.base, "city" to "Paris"), timeoutMs)
    }

    @Test
    fun runsRequestsParsersAndOperations() {
        val result = run(
            """[
            {"id":"g","action":"concurrent","items":[
              {"id":"j","action":"request","params":{"url":"#{base}/json","queryParams":{"city":"#{city}"},
                "header":{"X-Token":"t"},"formatType":"json"}},
              {"id":"x","action":"request","params":{"url":"#{base}/xml","formatType":"xml"}},
              {"id":"s","action":"request","policy":"skip","params":{"url":"#{base}/text"}}]},
            {"id":"page","action":"request","params":{"url":"#{base}/html"}},
            {"id":"xs","action":"request","params":{"url":"#{base}/xml"}},
            {"id":"h","action":"htmlParse","params":{"content":"#{page}",
              "rules":[{"key":"title","selector":"h1"},{"key":"link","selector":"a","attribute":"href"}]}},
            {"id":"xp","action":"xmlParse","params":{"content":"#{xs}",
              "rules":[{"key":"second","selector":"item[id=2]"},{"key":"firstId","selector":"/root/item","attribute":"id"}]}},
            {"op":"forEach","props":{"items":"#{g.j.items}","key":"n"},
              "items":[{"id":"t#{n}","action":"request","params":{"url":"#{base}/text?n=#{n}"}}]},
            {"action":"log","params":{"log":"done #{city}"}},
            {"action":"resultFilter","params":{"keys":["g","h","xp","t1","t2"]}}]"""
        )
        // resultFilter comes last and keeps only the listed keys, so page, xs and the unnamed log
        // node are absent.
        val data = (result as FlowResult.Success).data
        assertEquals(setOf("g", "h", "xp", "t1", "t2"), data.keys)
        val g = data["g"] as Map<*, *>
        // A concurrent group nests its children's results under its own id, so the json request is
        // read as g.j.
        val j = g["j"] as Map<*, *>
        assertEquals(listOf("city=Paris", "t"), listOf(j["q"], j["token"]))
        // The xml format turns the body into nested maps: attributes get an "@" prefix, element
        // text goes under "value", and repeated elements become a list.
        val items = ((g["x"] as Map<*, *>)["root"] as Map<*, *>)["item"] as List<*>
        assertEquals(mapOf("@id" to "2", "value" to "b"), items[1])
        // The node with policy skip leaves no entry in its group.
        assertFalse(g.containsKey("s"))
        // content "#{page}" feeds the earlier request's body in; a rule without attribute yields
        // text, one with attribute reads it from the first match, "/a" not "/b".
        assertEquals(mapOf("title" to "Title", "link" to "/a"), data["h"])
        // xmlParse rules accept both a CSS-style selector and a slash path, each taking the first
        // match.
        assertEquals(mapOf("second" to "b", "firstId" to "1"), data["xp"])
        // forEach over g.j.items, [1,2], creates nodes whose ids are templated to t1 and t2; /text
        // answers "hello " plus the query.
        assertEquals(listOf("hello n=1", "hello n=2"), listOf(data["t1"], data["t2"]))
    }

    @Test
    fun endsWithErrorCancelFinishOrTimeout() {
        val error = run(
            """[{"id":"a","action":"request","params":{"url":"#{base}/fail"}},
            {"action":"error","params":{"errorMsg":"#{@a.state}: #{@a.errorMsg}"}},
            {"action":"cancel"}]"""
        )
        // "@a" reads node a's state and error message rather than its data; the error node ends
        // the flow, so cancel never runs.
        assertEquals("失败: error: 抓取失败: 目标服务器故障 (500)", (error as FlowResult.Error).message)
        // cancel first ends the flow as Canceled before the error node is reached.
        assertEquals(FlowResult.Canceled, run("""[{"action":"cancel"},{"action":"error"}]"""))
        val finished = run(
            """[{"id":"a","action":"request","params":{"url":"#{base}/text"}},{"action":"finish"},
            {"id":"b","action":"request","params":{"url":"#{base}/text"}}]"""
        )
        val data = (finished as FlowResult.Success).data
        assertEquals("hello", data["a"])
        // finish ends with success, keeping the results so far; b never runs.
        assertFalse(data.containsKey("b"))
        // A 5000 sleep against a 200 ms limit ends as Timeout.
        assertEquals(FlowResult.Timeout, run("""[{"action":"sleep","params":{"timestamp":"5000"}}]""", 200))
    }
}
