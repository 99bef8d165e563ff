package com.gardelin

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress

/**
 * A server on 127.0.0.1 for the flow and data-fetch tests: /json echoes the query and the X-Token
 * and X-App headers, /html, /xml and /text serve fixed pages, any other path answers 500.
 */
fun startLoopbackServer(): HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
    createContext("/") { ex ->
        val q = ex.requestURI.rawQuery.orEmpty()
        val h = ex.requestHeaders
        val (type, body) = when (ex.requestURI.path) {
            "/json" -> "application/json" to
                """{"q":"$q","token":"${h.getFirst("X-Token").orEmpty()}","app":"${h.getFirst("X-App").orEmpty()}","items":[1,2]}"""
            "/html" -> "text/html" to "<html><body><h1>Title</h1><a href='/a'>A</a><a href='/b'>B</a></body></html>"
            "/xml" -> "application/xml" to "<root><item id='1'>a</item><item id='2'>b</item></root>"
            "/text" -> "text/plain; charset=utf-8" to "hello $q".trim()
            else -> "text/plain" to "fail"
        }
        val bytes = body.toByteArray()
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(if (body == "fail") 500 else 200, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }
    start()
}

val HttpServer.base: String get() = "http://127.0.0.1:${address.port}"
