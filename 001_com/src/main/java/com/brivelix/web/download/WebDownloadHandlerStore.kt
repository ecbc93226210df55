/*
 * Process-wide slot for an optional download handler; @Volatile publishes assignments across
 * threads.
 */
package com.brivelix.web.download

object WebDownloadHandlerStore {
    @Volatile
    var handler: WebDownloadHandler? = null
}
