/*
 * Hands a download to the system DownloadManager, which saves it into the public Downloads folder
 * and shows a notification on completion. The request carries the supplied user agent, the routing
 * cookie and the last-active-tab header. Any failure, from a missing DownloadManager to an enqueue
 * error, is logged and shown as a toast instead of being thrown.
 */
package com.brivelix.web.download

import android.app.Activity
import android.app.DownloadManager
import android.net.Uri
import android.os.Environment
import android.webkit.URLUtil
import android.widget.Toast
import com.brivelix.common.network.cookie.RequestRoutingCookieStore
import com.brivelix.common.network.header.LastActiveMainTabHeader
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import com.brivelix.web.R

internal class BrivelixWebDownloadHandler : WebDownloadHandler {
    override fun download(
        activity: Activity,
        url: String,
        userAgent: String?,
        contentDisposition: String?,
        mimeType: String?,
        contentLength: Long,
    ) {
        runCatching {
            // A null system service is turned into an IllegalStateException by error, which sends
            // control to onFailure.
            val downloadManager = activity.getSystemService(DownloadManager::class.java)
                ?: error(ERROR_DOWNLOAD_MANAGER_UNAVAILABLE)
            // The name is derived from the content disposition, URL and MIME type, and is used
            // both as the title and as the destination file name.
            val filename = URLUtil.guessFileName(url, contentDisposition, mimeType)
            val request = DownloadManager.Request(Uri.parse(url)).apply {
                setTitle(filename)
                setDescription(activity.getString(R.string.web_download_description))
                setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                setAllowedOverMetered(true)
                setAllowedOverRoaming(true)
                setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename)
                allowScanningByMediaScanner()
                // A null or blank user agent is skipped rather than sent as an empty header.
                userAgent?.takeIf { value -> value.isNotBlank() }?.let { value ->
                    addRequestHeader(USER_AGENT_HEADER, value)
                }
                // The Cookie header is added only when the routing store returns a value.
                RequestRoutingCookieStore.cookieHeaderValue()?.let { cookie ->
                    addRequestHeader(HEADER_COOKIE, cookie)
                }
                LastActiveMainTabHeader.addTo(this)
                // A null or blank MIME type is not set on the request.
                mimeType?.takeIf { value -> value.isNotBlank() }?.let { value ->
                    setMimeType(value)
                }
            }
            val downloadId = downloadManager.enqueue(request)
            // contentLength is only logged; it places no limit on the download.
            Quill.info(
                message = "Web download enqueued, id=$downloadId, length=$contentLength.",
                tag = TAG,
            )
            // This toast confirms only that the download was queued; completion is reported by the
            // system notification.
            Toast.makeText(activity, R.string.web_download_started, Toast.LENGTH_SHORT).show()
        }.onFailure { error ->
            Quill.error(
                message = "Failed to enqueue web download: $url",
                throwable = error,
                tag = TAG,
            )
            Toast.makeText(activity, R.string.web_download_failed, Toast.LENGTH_SHORT).show()
        }
    }

    private companion object {
        private const val TAG = "BrivelixWebDownloadHandler"
        private const val ERROR_DOWNLOAD_MANAGER_UNAVAILABLE = "DownloadManager is unavailable."
        private const val USER_AGENT_HEADER = "User-Agent"
        private const val HEADER_COOKIE = "Cookie"
    }
}
