/*
 * Mutable holder for request settings. RequestAction reads url and formatType itself and passes
 * the whole object to NetServices.request.
 */
package com.gardelin.lib.actionflow

class RequestActionParams : ActionParameters {
    var url: String? = null
    var method: String? = null
    var formatType: String? = null
    var queryParams: Map<String, String>? = null
    var header: Map<String, String>? = null
    var body: String? = null
    var formData: List<MultipartItemModel>? = null
    var timeout: String? = null
}
