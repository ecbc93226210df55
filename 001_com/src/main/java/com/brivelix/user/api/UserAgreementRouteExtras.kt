/*
 * Holds the extra key and the type values used to open agreement detail.
 */
package com.brivelix.user.api

object UserAgreementRouteExtras {
    const val DETAIL_TYPE = "detail_type"

    const val TYPE_USER_AGREEMENT = "USER_AGREEMENT"
    const val TYPE_PRIVACY_POLICY = "PRIVACY_POLICY"
}
