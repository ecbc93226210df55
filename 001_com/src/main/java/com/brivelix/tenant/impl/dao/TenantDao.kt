/*
 * Room DAO for the cached tenant list, keyed by center user id; replaceRemoteTenantSnapshot
 * combines the upsert and delete queries so the stored rows match a fetched list.
 */
package com.brivelix.tenant.impl.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Upsert
import com.brivelix.tenant.impl.model.entity.TenantEntity

@Dao
interface TenantDao {

    @Upsert
    suspend fun upsertTenants(entities: List<TenantEntity>)

    @Query(
        """
        SELECT * FROM tenant_record
        WHERE center_user_id = :centerUserId
        ORDER BY updated_at_millis DESC
        """
    )
    /**
     * The most recently updated rows come first.
     */
    suspend fun tenantsByCenterUser(centerUserId: String): List<TenantEntity>

    @Query("DELETE FROM tenant_record WHERE center_user_id = :centerUserId")
    suspend fun deleteTenantsByCenterUser(centerUserId: String)

    /**
     * Removes the user's rows whose tenant_id is absent from the list; Room expands the list into
     * one bind argument per id.
     */
    @Query(
        """
        DELETE FROM tenant_record
        WHERE center_user_id = :centerUserId
        AND tenant_id NOT IN (:tenantIds)
        """
    )
    suspend fun deleteMissingTenants(
        centerUserId: String,
        tenantIds: List<String>,
    )

    // An empty snapshot clears all of the user's tenants; otherwise upsert and prune the ones no longer present.
    @Transaction
    suspend fun replaceRemoteTenantSnapshot(
        centerUserId: String,
        entities: List<TenantEntity>,
    ) {
        if (entities.isEmpty()) {
            deleteTenantsByCenterUser(centerUserId)
            return
        }
        // Upserting before pruning: stored A,B,C with snapshot B,D leaves B,D, and @Transaction
        // keeps readers from seeing the state between the two steps.
        upsertTenants(entities)
        deleteMissingTenants(
            centerUserId = centerUserId,
            tenantIds = entities.map(TenantEntity::tenantId),
        )
    }
}
