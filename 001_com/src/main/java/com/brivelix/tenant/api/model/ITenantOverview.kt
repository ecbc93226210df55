/*
 * Read-only view of one tenant; the last four getters default to null, so implementers may leave
 * them out.
 */
package com.brivelix.tenant.api.model

interface ITenantOverview {

    fun readTenantId(): String?

    fun readName(): String?

    fun readStoreId(): String?

    fun readLogoUrl(): String?

    fun readIsNew(): Boolean?

    fun readTenantCompanyName(): String? = null

    fun readStoreAddress(): String? = null

    fun readStoreManagerNickname(): String? = null

    fun readStoreManagerAvatar(): String? = null
}
