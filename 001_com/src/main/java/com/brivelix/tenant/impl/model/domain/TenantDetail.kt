/*
 * Carries one tenant's detail as an immutable value and serves it through the ITenantDetail read
 * methods, each returning its constructor property unchanged; as a data class, equality and
 * hashing compare every property, so two details with the same tenantId but different fields are
 * unequal.
 */
package com.brivelix.tenant.impl.model.domain

import com.brivelix.tenant.api.model.ITenantDetail

/**
 * 租户详情实体，通过 [ITenantDetail] 契约暴露。
 */

data class TenantDetail(
    val tenantId: String,
    val name: String?,
    val logoUrl: String?,
    val storeId: String?,
    val isNew: Boolean?,
    val tenantType: Int?,
    val tenantCompanyName: String?,
    val hotline: String?,
    val gatewayRawValue: String?,
    val storeAddress: String? = null,
    val storeManagerAvatar: String? = null,
    val storeManagerNickname: String? = null
) : ITenantDetail {
    override fun readTenantId(): String = tenantId

    override fun readName(): String? = name

    override fun readLogoUrl(): String? = logoUrl

    override fun readStoreId(): String? = storeId

    /**
     * The store address and manager fields default to null, so callers that omit them read null
     * here.
     */
    override fun readStoreAddress(): String? = storeAddress

    override fun readStoreManagerAvatar(): String? = storeManagerAvatar

    override fun readStoreManagerNickname(): String? = storeManagerNickname

    override fun readIsNew(): Boolean? = isNew

    override fun readTenantType(): Int? = tenantType

    override fun readTenantCompanyName(): String? = tenantCompanyName

    override fun readHotline(): String? = hotline

}
