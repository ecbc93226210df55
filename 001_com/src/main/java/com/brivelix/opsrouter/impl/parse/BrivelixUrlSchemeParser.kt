package com.brivelix.opsrouter.impl.parse

import com.brivelix.opsrouter.api.NativeContentKind
import com.brivelix.opsrouter.api.OpsRouteTarget

class BrivelixUrlSchemeParser {
    fun parse(url: String): OpsRouteTarget.NativeContent? {
        if (!url.startsWith(BRIVELIX_SCHEME)) return null
        val values = url.queryParameters()
        // A missing or non-integer type, or an id that is not a Long, gives null. Zero and
        // negative ids still pass.
        val type = values["type"]?.toIntOrNull() ?: return null
        val id = values["id"]?.toLongOrNull() ?: return null
        val kind = type.toNativeContentKind() ?: return null
        return OpsRouteTarget.NativeContent(kind, id)
    }

    /**
     * Any code other than the five listed constants maps to null, so the whole parse fails.
     */
    private fun Int.toNativeContentKind(): NativeContentKind? {
        return when (this) {
            CONTENT_TYPE_ARTICLE -> NativeContentKind.ARTICLE
            CONTENT_TYPE_VIDEO -> NativeContentKind.VIDEO
            CONTENT_TYPE_COURSE -> NativeContentKind.COURSE
            CONTENT_TYPE_COLLECTION -> NativeContentKind.COLLECTION
            CONTENT_TYPE_VIDEO_ARTICLE -> NativeContentKind.VIDEO_ARTICLE
            else -> null
        }
    }

    private companion object {
        private const val BRIVELIX_SCHEME = "brivelix://"
        private const val CONTENT_TYPE_ARTICLE = 11
        private const val CONTENT_TYPE_VIDEO = 12
        private const val CONTENT_TYPE_COLLECTION = 13
        private const val CONTENT_TYPE_VIDEO_ARTICLE = 14
        private const val CONTENT_TYPE_COURSE = 2
    }
}
