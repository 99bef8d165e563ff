/*
 * Drives DataFetchManager.doRequest end to end against the loopback HTTP server, with configs
 * written as JSON and parsed by Gson into DataFetchConfig. Before any test, the companion starts
 * one server for the whole class, adds a header interceptor to CoreClient and registers one
 * DataProvider; the server is stopped after all tests. fetch() turns "#{" into "${" and resolves
 * the templates against the given variables. One test checks that api, html, op and provider
 * results, nested in sequential and concurrent groups, merge into one map keyed by alias. The
 * other checks how unsupported versions and failing requests are reported.
 */
package com.gardelin.datasource

import com.gardelin.base
import com.gardelin.datasource.model.DataFetchConfig
import com.gardelin.datasource.model.DataResponse
import com.gardelin.datasource.model.ProviderItem
import com.gardelin.datasource.net.CoreClient
import com.gardelin.datasource.provider.DataProvider
import com.gardelin.startLoopbackServer
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.DataService

// Robolectric: the coroutine workers make kotlin-stdlib probe android.os.Build, which the plain JVM cannot load.
@RunWith(RobolectricTestRunner::class)
class DataFetchManagerTest {
    companion object {
        /**
         * Shared by both tests; its port is picked free at start and read back through base.
         */
        private val server = startLoopbackServer()

        @BeforeClass
        @JvmStatic
        fun setUp() {
            // Added before the first request, as MApp does, so DataService's client carries it.
            CoreClient.addInterceptor { it.proceed(it.request().newBuilder().header("X-App", "core").build()) }
            // Answers success with the single entry "from" set to the step's provider name, so the
            // "clock" step yields from = clock.
            DataService.providers.add(object : DataProvider {
                override fun fetchData(providerItem: ProviderItem) =
                    DataResponse(true, null, mapOf("from" to providerItem.provider), 7, 0, 0)
            })
        }

        @AfterClass
        @JvmStatic
        fun tearDown() = server.stop(0)
    }

    private fun fetch(json: String, vars: Map<String, Any?>?) = runBlocking {
        // Kotlin raw strings would interpolate "${", so configs are written with "#{" and swapped
        // just before Gson parses them.
        val config = Gson().fromJson(json.replace("#{", "\${"), DataFetchConfig::class.java)
        // doRequest suspends; runBlocking holds the test until the whole config has run.
        DataFetchManager.doRequest(vars, config)
    }

    @Test
    fun mergesApiHtmlOpAndProviderData() {
        val response = fetch(
            """{"version":2,"config":{"type":"sequential","requests":[
              {"type":"api","url":"#{base}/json","queryParams":{"city":"#{city}"},"header":{"X-Token":"#{city}"},"alias":"user"},
              {"type":"concurrent","requests":[
                {"type":"html","url":"#{base}/html","htmlSelectors":[
                  {"type":"selector","selector":"h1","valueSource":"text","alias":"title"},
                  {"type":"selector","selector":"a","isArray":"1","valueSource":"attr","attr":"href","alias":"links"}]},
                {"type":"op","action":"for","props":{"count":2,"index":"i"},
                  "items":[{"type":"api","url":"#{base}/json?i=#{i}","alias":"last"}]}]},
              {"type":"provider","provider":"clock"}]}}""",
            mapOf("base" to server.base, "city" to "Paris", "none" to null)
        )
        assertTrue(response.errorMsg, response.success)
        val data = response.data!!
        // Only aliases and the provider's own keys appear; the sequential and concurrent groups
        // and the un-aliased html step add no keys of their own.
        assertEquals(setOf("user", "title", "links", "last", "from"), data.keys)
        val user = data["user"] as Map<*, *>
        // The query and X-Token both come from the city variable, while X-App comes from the
        // interceptor added in setUp.
        assertEquals(listOf("city=Paris", "Paris", "core"), listOf(user["q"], user["token"], user["app"]))
        assertEquals("Title", data["title"])
        // isArray "1" collects the href of every matched link into a list, in document order.
        assertEquals(listOf("/a", "/b"), data["links"])
        // count 2 runs the request with i = 0, then i = 1; both write alias last, and the map
        // holds the second, i=1.
        assertEquals("i=1", (data["last"] as Map<*, *>)["q"])
        assertEquals("clock", data["from"])
    }

    @Test
    fun reportsUnsupportedVersionsAndFailedRequests() {
        // Version 3 is rejected before its config runs, with the message asserted verbatim.
        val tooNew = fetch("""{"version":3,"config":{"type":"api","url":"x"}}""", null)
        assertFalse(tooNew.success)
        assertEquals("当前版本高于可以支持的版本", tooNew.errorMsg)
        val failed = fetch(
            """{"version":2,"config":{"type":"sequential","requests":[{"type":"api","url":"#{base}/fail"}]}}""",
            mapOf("base" to server.base)
        )
        assertFalse(failed.success)
        // The 500 answer from /fail fails the whole sequence, and its message starts with
        // "Unexpected code".
        assertTrue(failed.errorMsg!!.startsWith("Unexpected code"))
    }
}
