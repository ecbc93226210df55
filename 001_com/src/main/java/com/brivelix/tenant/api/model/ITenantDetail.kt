/*
 * Adds type and hotline; redeclaring company name drops the overview's null default.
 */
package com.brivelix.tenant.api.model

interface ITenantDetail : ITenantOverview {

    fun readTenantType(): Int?

    fun readHotline(): String?

    override fun readTenantCompanyName(): String?
}
