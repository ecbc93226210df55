/*
 * Holds tenant detail fetched after a scan, and merges it with the current tenant overview into an
 * ITenantDetail only when both refer to the same tenant id.
 */
package com.brivelix.user.impl.model.domain

import com.brivelix.tenant.api.model.ITenantDetail
import com.brivelix.tenant.api.model.ITenantOverview

/**
 * 用户中心域展示的租户详情模型。
 */
internal data class UserMineScannedTenantDetail(
    val tenantId: String,
    val name: String?,
    val logoUrl: String?,
    val tenantType: Int?,
    val tenantCompanyName: String?,
    val hotline: String?
) {
    fun toCurrentTenantDetail(currentTenantOverview: ITenantOverview?): ITenantDetail? {
        val currentOverview = currentTenantOverview ?: return null
        // Ids are compared after trimming, so " abc" matches "abc"; a null overview id never
        // matches, and a null overview also gives null.
        if (tenantId.trim() != currentOverview.readTenantId()?.trim()) {
            return null
        }
        return object : ITenantDetail {
            override fun readTenantId(): String? = currentOverview.readTenantId()

            /**
             * Name falls back to the overview only when null, while a blank or null logo also
             * falls back.
             */
            override fun readName(): String? = name ?: currentOverview.readName()

            override fun readLogoUrl(): String? = logoUrl?.takeIf { it.isNotBlank() } ?: currentOverview.readLogoUrl()

            override fun readStoreId(): String? = currentOverview.readStoreId()

            override fun readStoreAddress(): String? = currentOverview.readStoreAddress()

            override fun readStoreManagerAvatar(): String? = currentOverview.readStoreManagerAvatar()

            override fun readStoreManagerNickname(): String? = currentOverview.readStoreManagerNickname()

            override fun readIsNew(): Boolean? = currentOverview.readIsNew()

            /**
             * Type, company name and hotline come only from this detail, with no fallback to the
             * overview.
             */
            override fun readTenantType(): Int? = tenantType

            override fun readTenantCompanyName(): String? = tenantCompanyName

            override fun readHotline(): String? = hotline
        }
    }
}
