/*
 * Holds one tenant's details for a center user as an immutable value, with creation, update and
 * optional last-sync times stored as millisecond counts.
 */
package com.brivelix.tenant.impl.model.domain

/**
 * The three store fields at the end default to null, so callers may omit them.
 */
internal data class TenantRecord(
    val centerUserId: String,
    val tenantId: String,
    val name: String?,
    val logoUrl: String?,
    val storeId: String?,
    val type: Int?,
    val tenantCompanyName: String?,
    val hotline: String?,
    val available: Boolean,
    val gatewayRawValue: String?,
    val isNew: Boolean?,
    val createdAtMillis: Long,
    val updatedAtMillis: Long,
    val lastRemoteSyncAtMillis: Long?,
    val storeAddress: String? = null,
    val storeManagerAvatar: String? = null,
    val storeManagerNickname: String? = null,
)
