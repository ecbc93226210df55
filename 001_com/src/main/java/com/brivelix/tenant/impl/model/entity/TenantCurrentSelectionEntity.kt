/*
 * Room entity holding each center user's currently selected tenant, with a millisecond update
 * time; center_user_id is the primary key, so the table holds at most one selection per user.
 */
package com.brivelix.tenant.impl.model.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "tenant_current_selection",
    indices = [Index("current_tenant_id")],
)
data class TenantCurrentSelectionEntity(
    @PrimaryKey
    @ColumnInfo(name = "center_user_id")
    val centerUserId: String,
    @ColumnInfo(name = "current_tenant_id")
    val currentTenantId: String,
    @ColumnInfo(name = "updated_at_millis")
    val updatedAtMillis: Long,
)
