/*
 * Resolves a network source's templated fields against a data map by passing each string through
 * VParser and overwriting the fields in place, so a later call sees already-resolved values.
 */
package com.gardelin.datasource.net

import com.gardelin.lib.vparser.VParser

data class Source(
    var config: Config,
    var dependencies: List<String>?,
    var id: String,
    var isSuccess: String?,
    var type: String
) {
    fun parse(data: Map<*, *>?) {
        config.binary = VParser.parse(config.binary, data)
        config.fdata = VParser.parse(config.fdata, data)
        // The header map is rebuilt because keys are resolved too: a null header becomes an empty
        // map, and two keys resolving to the same text keep the later value.
        val header = hashMapOf<String, String>()
        config.header?.forEach { (k, v) ->
            header[VParser.parse(k, data)] = VParser.parse(v, data)
        }
        config.header = header
        config.method = VParser.parse(config.method, data)
        config.url = VParser.parse(config.url, data)

        dependencies = dependencies?.map { VParser.parse(it, data) }
        id = VParser.parse(id, data)
        type = VParser.parse(type, data)
    }
}
