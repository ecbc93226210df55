/*
 * Holds the route paths for agreement detail and web detail screens.
 */
package com.brivelix.user.api

object UserRoutes {
    const val AGREEMENT_DETAIL = "/app/agreement_detail"
    const val WEB_DETAIL = "/app/web_detail"
}
