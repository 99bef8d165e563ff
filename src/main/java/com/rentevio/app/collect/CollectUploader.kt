/*
 * Reads events from CollectStore a page at a time and wraps each page with the distinct id into a
 * JSON body. It posts the body synchronously through the shared OkHttp client and deletes exactly
 * the posted events before loading the next page.
 */
package com.rentevio.app.collect

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.rentevio.app.model.net.Requests
import com.rentevio.app.model.net.baseUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Uploads the queue oldest first, one batch per request, on the agent's thread. A batch leaves the
 * store only when the server answered code 0; any failure stops and keeps the rest queued.
 */
object CollectUploader {
    private val JSON = "application/json; charset=utf-8".toMediaType()

    fun upload(store: CollectStore, config: CollectConfig, distinctId: String) {
        // Zero or negative sizes fall back to 30.
        val batchSize = config.batchSize.takeIf { it > 0 } ?: 30
        while (true) {
            val events = store.loadEvents(batchSize)
            if (events.isEmpty()) return
            val body = mapOf(
                "distinctId" to distinctId,
                "events" to events.map {
                    // props holds JSON text; parsing it nests it as an object instead of an
                    // escaped string.
                    mapOf(
                        "eventId" to it.eventId, "sessionId" to it.sessionId, "seq" to it.seq,
                        "name" to it.name, "time" to it.timestamp, "props" to JsonParser.parseString(it.props)
                    )
                }
            )
            val request = Request.Builder()
                .url(baseUrl + "api/collect/upload")
                .header("x-ca-key", "YOUR_COLLECT_CA_KEY")
                .post(Gson().toJson(body).toRequestBody(JSON))
                .build()
            // A body that is not a JSON object throws, as does a network IOException; either way
            // the batch stays stored.
            val ok = Requests.getClient().newCall(request).execute().use { resp ->
                resp.isSuccessful && JsonParser.parseString(resp.body?.string() ?: "").asJsonObject.get("code")?.asInt == 0
            }
            if (!ok) return
            store.removeEvents(events)
            // A short page means the queue is empty: a size of 30 with 12 events loaded returns
            // without another query.
            if (events.size < batchSize) return
        }
    }
}
