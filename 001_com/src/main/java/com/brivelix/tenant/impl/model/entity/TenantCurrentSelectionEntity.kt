package com.brivelix.tenant.impl.model.entity

/**
 * Records the tenant a center user currently has selected, with millisecond update time.
 */
internal data class TenantCurrentSelectionEntity(
    val centerUserId: String,
    val currentTenantId: String,
    val updatedAtMillis: Long,
)
