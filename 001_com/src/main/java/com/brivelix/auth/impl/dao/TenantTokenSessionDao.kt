/*
 * Declares the Room access contract for token sessions keyed by a center user id plus a tenant id.
 * It offers a suspending upsert and lookup, and two blocking deletes that remove one tenant's
 * session or every session of a center user.
 */
package com.brivelix.auth.impl.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import com.brivelix.auth.impl.model.entity.TenantTokenSessionEntity

@Dao
interface TenantTokenSessionDao {
    @Upsert
    suspend fun upsert(entity: com.brivelix.auth.impl.model.entity.TenantTokenSessionEntity)

    @Query(
        """
        SELECT *
        FROM tenant_token_session
        WHERE center_user_id = :centerUserId
            AND tenant_id = :tenantId
        LIMIT 1
        """
    )
    suspend fun session(centerUserId: Long, tenantId: String): com.brivelix.auth.impl.model.entity.TenantTokenSessionEntity?

    @Query(
        """
        DELETE FROM tenant_token_session
        WHERE center_user_id = :centerUserId
            AND tenant_id = :tenantId
        """
    )
    /**
     * Not suspending, so the delete runs on the calling thread and blocks it until the statement
     * finishes.
     */
    fun deleteSession(centerUserId: Long, tenantId: String)

    @Query(
        """
        DELETE FROM tenant_token_session
        WHERE center_user_id = :centerUserId
        """
    )
    fun deleteByCenterUser(centerUserId: Long)
}
