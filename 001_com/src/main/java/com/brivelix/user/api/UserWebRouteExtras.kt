/*
 * Holds the extra keys for web detail routes. The web_type extra takes one of the TYPE values here
 * to pick which page is shown.
 */
package com.brivelix.user.api

object UserWebRouteExtras {
    const val URL = "url"
    const val TITLE = "title"
    const val WEB_TYPE = "web_type"

    const val TYPE_OFFICIAL_WEB = "OFFICIAL_WEB"
    const val TYPE_PLATFORM_QUALIFICATION = "PLATFORM_QUALIFICATION"
    const val TYPE_AI_MODEL_FILINGS = "AI_MODEL_FILINGS"
    const val TYPE_SDK_LIST = "SDK_LIST"
    const val TYPE_USER_LOGOFF = "USER_LOGOFF"
    const val TYPE_H5_JS_DEBUG = "H5_JS_DEBUG"
}
