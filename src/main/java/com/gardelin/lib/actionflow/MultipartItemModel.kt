/*
 * One multipart body item; contentType is application/octet-stream unless set.
 */
package com.gardelin.lib.actionflow

class MultipartItemModel : ActionParameters {
    var name: String? = null
    var contentType: String = "application/octet-stream"
    var fileName: String? = null
    var data: String? = null
}
