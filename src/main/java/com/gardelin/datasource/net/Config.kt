/*
 * Describes one HTTP request: URL, method, headers, and a Base64 or text body.
 */
package com.gardelin.datasource.net

data class Config(
    var binary: String?,
    var fdata: String?,
    var header: HashMap<String, String>?,
    var method: String,
    var url: String
)
