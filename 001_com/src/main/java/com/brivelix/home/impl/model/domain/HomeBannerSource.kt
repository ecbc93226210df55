/*
 * Tells whether a home banner came from the center or a tenant.
 */
package com.brivelix.home.impl.model.domain

enum class HomeBannerSource {
    CENTER,
    TENANT
}
