/*
 * Keeps, for each center user, a stored list of tenants and a stored current-tenant selection,
 * syncs that list from a remote source, and reads tenant details remotely. Storage access objects
 * are looked up from HabitatFactory on every call, and a failed lookup ends the operation with
 * null, an empty list or Failure. refresh replaces the stored tenant snapshot and then re-resolves
 * the selection against the fetched records, while warmup resolves it against stored records
 * without touching the network. Every selection write goes through persistCurrentSelection, and
 * ids are trimmed first, with blank ids ending the call early.
 */
package com.brivelix.tenant.impl.repository

import com.brivelix.habitat.runtime.HabitatFactory
import com.brivelix.tenant.impl.dao.TenantCurrentSelectionDao
import com.brivelix.tenant.impl.dao.TenantDao
import com.brivelix.tenant.impl.data.remote.TenantRemoteDataSource
import com.brivelix.tenant.impl.domain.TenantCurrentSelectionPolicy
import com.brivelix.tenant.impl.domain.matchesTenantId
import com.brivelix.tenant.impl.domain.toTenantDetail
import com.brivelix.tenant.impl.domain.toOverview
import com.brivelix.tenant.impl.domain.toTenantEntity
import com.brivelix.tenant.impl.domain.toTenantRecord
import com.brivelix.tenant.impl.model.domain.TenantCurrentSelectionDecision
import com.brivelix.tenant.impl.model.domain.TenantDetail
import com.brivelix.tenant.impl.model.domain.TenantOverview
import com.brivelix.tenant.impl.model.domain.TenantRecord
import com.brivelix.tenant.impl.model.entity.TenantCurrentSelectionEntity

class TenantRepository {

    /**
     * Success carries the resolved current tenant, or null when none could be chosen; Failure
     * covers a blank id, missing storage, a remote exception or nonzero code, and any failed read
     * or write.
     */
    sealed class RefreshResult {
        data class Success(
            val currentTenant: TenantOverview?
        ) : RefreshResult()

        object Failure : RefreshResult()
    }

    /**
     * Created on first use and then shared by every remote call on this repository.
     */
    private val remoteDataSource: TenantRemoteDataSource by lazy { TenantRemoteDataSource() }

    suspend fun tenantOverviews(centerUserId: String): List<TenantOverview> =
        toOverviewList(localTenantRecords(centerUserId))

    /**
     * Only a tenant that is stored locally for this user and marked available can be selected; if
     * the write fails, null is returned even though the tenant exists.
     */
    suspend fun selectTenant(
        centerUserId: String,
        tenantId: String
    ): TenantOverview? {
        val normalizedCenterUserId = centerUserId.trim()
        val normalizedTenantId = tenantId.trim()
        if (normalizedCenterUserId.isBlank() || normalizedTenantId.isBlank()) {
            return null
        }
        val selectionDao = currentSelectionDao() ?: return null
        // Ids are compared after trimming, so passing " t1 " selects the record whose id is t1.
        val selectedTenant = localTenantRecords(normalizedCenterUserId)
            .firstOrNull { tenant ->
                tenant.tenantId == normalizedTenantId && tenant.available
            }
            ?: return null
        val decision = TenantCurrentSelectionDecision(
            current = selectedTenant,
            shouldPersistSelection = true
        )
        val nowMillis = System.currentTimeMillis()
        val persisted = persistCurrentSelection(
            selectionDao = selectionDao,
            centerUserId = normalizedCenterUserId,
            decision = decision,
            nowMillis = nowMillis,
            clearWhenNoCurrent = false
        )
        if (!persisted) {
            return null
        }
        return selectedTenant.toOverview()
    }

    suspend fun currentTenantDetail(currentTenantOverview: TenantOverview): TenantDetail? {
        val tenantId = currentTenantOverview.tenantId.trim()
        if (tenantId.isBlank()) {
            return null
        }
        // The returns inside onSuccess and onFailure leave the whole function, so a thrown
        // exception, a nonzero code or no matching entry each yields null.
        runCatching {
            remoteDataSource.tenantDetail(tenantId = tenantId)
        }.onSuccess { resp ->
            if (resp.code != 0) {
                return null
            }
            // Takes the first returned entry that matchesTenantId accepts for the trimmed id and
            // merges it with the overview passed in.
            return resp.data
                .orEmpty()
                .firstOrNull { detail ->
                    detail.matchesTenantId(
                        tenantId = tenantId
                    )
                }
                ?.toTenantDetail(
                    currentTenantOverview = currentTenantOverview
                )
        }.onFailure {
            return null
        }
        return null
    }

    /**
     * If the policy finds no current tenant, the stored selection is left as it is, because
     * clearing is off, and null is returned.
     */
    suspend fun warmup(centerUserId: String): TenantOverview? {
        val normalizedCenterUserId = centerUserId.trim()
        if (normalizedCenterUserId.isBlank()) {
            return null
        }
        val selectionDao = currentSelectionDao() ?: return null
        val localTenants = localTenantRecords(normalizedCenterUserId)
        // A failed read ends warmup with null instead of resolving as if no id were stored.
        val persistedTenantId = runCatching {
            selectionDao.selectionByCenterUser(
                centerUserId = normalizedCenterUserId
            )?.currentTenantId
        }.getOrElse {
            return null
        }
        val decision = TenantCurrentSelectionPolicy.resolveCurrent(
            records = localTenants,
            currentTenantId = persistedTenantId
        )
        val nowMillis = System.currentTimeMillis()
        val persisted = persistCurrentSelection(
            selectionDao = selectionDao,
            centerUserId = normalizedCenterUserId,
            decision = decision,
            nowMillis = nowMillis,
            clearWhenNoCurrent = false
        )
        if (!persisted) {
            return null
        }
        return decision.current?.toOverview()
    }

    suspend fun refresh(centerUserId: String): RefreshResult {
        val normalizedCenterUserId = centerUserId.trim()
        if (normalizedCenterUserId.isBlank()) {
            return RefreshResult.Failure
        }
        val tenantDao = tenantDao() ?: return RefreshResult.Failure
        val selectionDao = currentSelectionDao() ?: return RefreshResult.Failure

        // The returns inside getOrElse and let leave refresh; a null data list becomes empty,
        // which still replaces the snapshot with nothing and then deletes the selection.
        val items = runCatching {
            remoteDataSource.authorizedTenantList()
        }.getOrElse {
            return RefreshResult.Failure
        }.let { resp ->
            if (resp.code != 0) {
                return RefreshResult.Failure
            }
            resp.data.orEmpty()
        }

        // One timestamp is shared by every new record and by the selection write.
        val nowMillis = System.currentTimeMillis()
        // Items that toTenantRecord rejects are dropped, and each kept record stays paired with
        // its source item, so fetchedTenants and entities keep the same length and order.
        val pairs = items.mapNotNull { item ->
            item.toTenantRecord(
                centerUserId = normalizedCenterUserId,
                nowMillis = nowMillis
            )?.let { record ->
                record to item
            }
        }
        val fetchedTenants = pairs.map { it.first }
        val entities = pairs.map { (record, item) ->
            record.toTenantEntity(
                sourceItem = item
            )
        }

        // The snapshot is written before the selection is resolved, and a write failure stops
        // refresh before the selection is touched.
        runCatching {
            tenantDao.replaceRemoteTenantSnapshot(
                centerUserId = normalizedCenterUserId,
                entities = entities
            )
        }.onFailure {
            return RefreshResult.Failure
        }

        val persistedTenantId = runCatching {
            selectionDao.selectionByCenterUser(
                centerUserId = normalizedCenterUserId
            )?.currentTenantId
        }.getOrElse {
            return RefreshResult.Failure
        }
        // Resolved against the freshly fetched records rather than a re-read of storage.
        val decision = TenantCurrentSelectionPolicy.resolveCurrent(
            records = fetchedTenants,
            currentTenantId = persistedTenantId
        )
        val persisted = persistCurrentSelection(
            selectionDao = selectionDao,
            centerUserId = normalizedCenterUserId,
            decision = decision,
            nowMillis = nowMillis,
            clearWhenNoCurrent = true
        )
        if (!persisted) {
            return RefreshResult.Failure
        }
        return RefreshResult.Success(
            currentTenant = decision.current?.toOverview()
        )
    }

    private fun toOverviewList(records: List<TenantRecord>): List<TenantOverview> =
        records.map { it.toOverview() }

    /**
     * Entities that fail conversion are skipped, and any read failure gives an empty list, so
     * callers cannot tell an error from a user with no tenants.
     */
    private suspend fun localTenantRecords(centerUserId: String): List<TenantRecord> {
        val normalizedCenterUserId = centerUserId.trim()
        if (normalizedCenterUserId.isBlank()) {
            return emptyList()
        }
        val tenantDao = tenantDao() ?: return emptyList()
        return runCatching {
            tenantDao.tenantsByCenterUser(
                centerUserId = normalizedCenterUserId
            )
        }.getOrElse {
            return emptyList()
        }.mapNotNull { entity ->
            entity.toTenantRecord()
        }
    }

    /**
     * A lookup failure gives null instead of an exception.
     */
    private fun tenantDao(): TenantDao? =
        runCatching {
            HabitatFactory.get(TenantDao::class)
        }.getOrNull()

    private fun currentSelectionDao(): TenantCurrentSelectionDao? =
        runCatching {
            HabitatFactory.get(TenantCurrentSelectionDao::class)
        }.getOrNull()

    /**
     * Returns true when nothing needs writing: no current tenant without clearing, or a current
     * tenant the policy says not to persist. With no current tenant and clearing on, it deletes
     * the row. Otherwise it upserts the tenant id stamped with nowMillis. It returns false only
     * when the delete or upsert throws.
     */
    private suspend fun persistCurrentSelection(
        selectionDao: TenantCurrentSelectionDao,
        centerUserId: String,
        decision: TenantCurrentSelectionDecision,
        nowMillis: Long,
        clearWhenNoCurrent: Boolean
    ): Boolean {
        val current = decision.current
        if (current == null) {
            if (!clearWhenNoCurrent) {
                return true
            }
            return runCatching {
                selectionDao.deleteSelectionByCenterUser(
                    centerUserId = centerUserId
                )
                true
            }.getOrElse {
                false
            }
        }
        if (!decision.shouldPersistSelection) {
            return true
        }
        return runCatching {
            selectionDao.upsertSelection(
                TenantCurrentSelectionEntity(
                    centerUserId = centerUserId,
                    currentTenantId = current.tenantId,
                    updatedAtMillis = nowMillis
                )
            )
            true
        }.getOrElse {
            false
        }
    }
}
