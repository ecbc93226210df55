/*
 * Room DAO for the current tenant choice per center user: upsert writes the row,
 * selectionByCenterUser reads it or returns null, and the two deletes clear it. The generated code
 * updates by center_user_id, so each user holds at most one row.
 */
package com.brivelix.tenant.impl.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import com.brivelix.tenant.impl.model.entity.TenantCurrentSelectionEntity

@Dao
interface TenantCurrentSelectionDao {

    @Upsert
    suspend fun upsertSelection(entity: TenantCurrentSelectionEntity)

    @Query(
        """
        SELECT * FROM tenant_current_selection
        WHERE center_user_id = :centerUserId
        """
    )
    suspend fun selectionByCenterUser(centerUserId: String): TenantCurrentSelectionEntity?

    @Query("DELETE FROM tenant_current_selection WHERE center_user_id = :centerUserId")
    suspend fun deleteSelectionByCenterUser(centerUserId: String)

    /**
     * Clears the selection only if it still points at tenantId: if user u has T2 selected,
     * deleting (u, T1) leaves the row.
     */
    @Query(
        """
        DELETE FROM tenant_current_selection
        WHERE center_user_id = :centerUserId
        AND current_tenant_id = :tenantId
        """
    )
    suspend fun deleteSelectionIfCurrentTenant(
        centerUserId: String,
        tenantId: String,
    )
}
