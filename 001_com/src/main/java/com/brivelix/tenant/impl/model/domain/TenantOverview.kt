/*
 * Carries one tenant's summary as seen by the account in centerUserId, served through the
 * ITenantOverview read methods, each returning its constructor property unchanged. Equality covers
 * centerUserId too, so the same tenant listed under two accounts gives two unequal overviews.
 */
package com.brivelix.tenant.impl.model.domain

import com.brivelix.tenant.api.model.ITenantOverview

/**
 * 内部领域对象：记录单个账号下的租户总览信息。
 */
data class TenantOverview(
    val centerUserId: String,
    val tenantId: String,
    val name: String?,
    val logoUrl: String?,
    val storeId: String?,
    val isNew: Boolean?,
    val gatewayRawValue: String?,
    val storeAddress: String? = null,
    val storeManagerAvatar: String? = null,
    val storeManagerNickname: String? = null,
    val tenantCompanyName: String? = null
) : ITenantOverview {
    override fun readTenantId(): String = tenantId

    override fun readName(): String? = name

    override fun readLogoUrl(): String? = logoUrl

    override fun readStoreId(): String? = storeId

    override fun readStoreAddress(): String? = storeAddress

    override fun readStoreManagerAvatar(): String? = storeManagerAvatar

    override fun readStoreManagerNickname(): String? = storeManagerNickname

    /**
     * tenantCompanyName defaults to null, so overviews built without it read null here.
     */
    override fun readTenantCompanyName(): String? = tenantCompanyName

    override fun readIsNew(): Boolean? = isNew
}
