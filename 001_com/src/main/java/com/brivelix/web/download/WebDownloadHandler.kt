/*
 * Contract for starting a download from an activity, given its URL, user agent, content
 * disposition, MIME type and length.
 */
package com.brivelix.web.download

import android.app.Activity

interface WebDownloadHandler {
    fun download(
        activity: Activity,
        url: String,
        userAgent: String?,
        contentDisposition: String?,
        mimeType: String?,
        contentLength: Long,
    )
}
