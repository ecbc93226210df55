/*
 * Picks the current tenant record. The stored id is kept while it still names an available record.
 * Otherwise the first available record is chosen and flagged to be persisted.
 */
package com.brivelix.tenant.impl.domain

import com.brivelix.tenant.impl.model.domain.TenantCurrentSelectionDecision
import com.brivelix.tenant.impl.model.domain.TenantRecord

internal object TenantCurrentSelectionPolicy {

    fun resolveCurrent(
        records: List<TenantRecord>,
        currentTenantId: String?,
    ): TenantCurrentSelectionDecision {
        // A blank or whitespace-only id counts as no selection, so it can never match a record.
        val normalizedCurrentTenantId = currentTenantId?.trim()?.ifEmpty { null }
        val currentRecord = normalizedCurrentTenantId?.let { tenantId ->
            records.firstOrNull { record ->
                record.tenantId == tenantId && record.isAvailableForCenterUse
            }
        }
        if (currentRecord != null) {
            return TenantCurrentSelectionDecision(current = currentRecord, shouldPersistSelection = false)
        }
        // The fallback follows list order. For example, records [A unavailable, B available] with
        // a stale id give B with shouldPersistSelection true. If no record is available, current
        // is null and nothing is persisted.
        val fallbackRecord = records.firstOrNull { record -> record.isAvailableForCenterUse }
            ?: return TenantCurrentSelectionDecision(current = null, shouldPersistSelection = false)
        return TenantCurrentSelectionDecision(
            current = fallbackRecord,
            shouldPersistSelection = true,
        )
    }

    /**
     * This reads the record's available flag, which the record mappings derive from the raw
     * status.
     */
    private val TenantRecord.isAvailableForCenterUse: Boolean
        get() = available
}
