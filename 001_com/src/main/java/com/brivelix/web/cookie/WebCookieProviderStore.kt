/*
 * Process-wide slot for one optional WebCookieProvider; @Volatile makes assignments visible across
 * threads.
 */
package com.brivelix.web.cookie

object WebCookieProviderStore {
    @Volatile
    var provider: WebCookieProvider? = null
}
