package com.brivelix.web.scheme

import android.net.Uri

/**
 * Every external scheme is opened. Only the WeChat customer service prefix also closes the
 * container.
 */
class BrivelixWebExternalSchemePolicy : WebExternalSchemePolicy {
    // The WeChat customer service scheme hands off to the WeChat app, so the web container is closed.
    override fun closeContainerAfterOpen(uri: Uri): Boolean =
        uri.toString().startsWith(WEIXIN_KEFU_SCHEME_PREFIX, ignoreCase = true)

    override fun allow(uri: Uri): Boolean = true

    private companion object {
        const val WEIXIN_KEFU_SCHEME_PREFIX = "weixin://biz/ww/kefu"
    }
}
