/*
 * Holds the tunable collection settings and obtains them from the JSON cached in SharedPreferences
 * under config_json, or from a GET to the collect config endpoint whose accepted payload is
 * written back to that cache. Both paths pass values through sanitized, so a returned config has
 * its numeric fields within range.
 */
package com.rentevio.app.collect

import android.content.SharedPreferences
import androidx.annotation.Keep
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.rentevio.app.model.net.Requests
import com.rentevio.app.model.net.baseUrl
import okhttp3.Request

@Keep
data class CollectConfig(
    var enabled: Boolean = true,
    var sampleRate: Int = 100,
    var disabledEvents: List<String>? = null,
    var batchSize: Int = 30,
    var flushInterval: Int = 15,
    var maxQueueSize: Int = 10000,
) {
    companion object {
        private const val SP_KEY = "config_json"

        fun loadFromPrefs(sp: SharedPreferences): CollectConfig {
            val json = sp.getString(SP_KEY, null)
            // A missing, empty or unparseable cache yields defaults instead of an error.
            if (json.isNullOrEmpty()) return CollectConfig()
            return try { Gson().fromJson(json, CollectConfig::class.java).sanitized() }
            catch (e: Exception) { CollectConfig() }
        }

        fun fetchRemote(sp: SharedPreferences): CollectConfig? {
            return try {
                val body = Request.Builder()
                    .url(baseUrl + "api/collect/config")
                    .header("x-ca-key", "YOUR_COLLECT_CA_KEY")
                    .get()
                    .build()
                val resp = Requests.getClient().newCall(body).execute()
                resp.use {
                    // Only an HTTP success whose envelope has code 0 and a data field is accepted.
                    // Any other case, or any exception, gives null and leaves the caller's config
                    // unchanged. The raw data is cached before parsing, so the next launch loads
                    // it.
                    if (!resp.isSuccessful) return null
                    val str = resp.body?.string() ?: return null
                    val wrapper = JsonParser.parseString(str).asJsonObject
                    if (wrapper.get("code")?.asInt != 0) return null
                    val dataJson = wrapper.get("data") ?: return null
                    sp.edit().putString(SP_KEY, dataJson.toString()).apply()
                    Gson().fromJson(dataJson, CollectConfig::class.java).sanitized()
                }
            } catch (e: Exception) { null }
        }
    }

    fun sanitized(): CollectConfig = copy(
        sampleRate = sampleRate.takeIf { it in 0..100 } ?: 100,
        disabledEvents = disabledEvents ?: ArrayList(),
        batchSize = batchSize.takeIf { it > 0 } ?: 30,
        flushInterval = flushInterval.takeIf { it > 0 } ?: 15,
        maxQueueSize = maxQueueSize.takeIf { it > 0 } ?: 10000,
    )
}
