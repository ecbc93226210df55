package com.brivelix.tenant.impl.model.entity

/**
 * Tenant data kept per center user; remote fields may be null, but creation and update times are
 * always set, and store details default to null.
 */
internal data class TenantEntity(
    val centerUserId: String,
    val tenantId: String,
    val name: String?,
    val logoUrl: String?,
    val storeId: String?,
    val gatewayRawValue: String?,
    val tenantType: Int?,
    val tenantCompanyName: String?,
    val hotline: String?,
    val remoteStatus: Int?,
    val isNew: Boolean?,
    val createdAtMillis: Long,
    val updatedAtMillis: Long,
    val lastRemoteSyncAtMillis: Long?,
    // 门店详情字段，默认为空。
    val storeAddress: String? = null,
    val storeManagerAvatar: String? = null,
    val storeManagerNickname: String? = null,
)
