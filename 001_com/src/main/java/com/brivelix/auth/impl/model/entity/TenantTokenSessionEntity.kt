/*
 * Room entity holding one token session row per center user and tenant pair. The composite primary
 * key makes that pair unique. Each key column also has its own index, for queries that filter on
 * only one of them.
 */
package com.brivelix.auth.impl.model.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index

/**
 * Both key columns are needed to identify a row, so the same tenant_id may appear under many
 * center_user_id values.
 */
@Entity(
    tableName = "tenant_token_session",
    primaryKeys = ["center_user_id", "tenant_id"],
    indices = [Index("center_user_id"), Index("tenant_id")],
)
/**
 * Only the key columns, accessToken and updatedAtMillis are non-null; every other column,
 * including isReturn, may be stored as NULL.
 */
data class TenantTokenSessionEntity(
    @ColumnInfo(name = "center_user_id")
    val centerUserId: Long,
    @ColumnInfo(name = "tenant_id")
    val tenantId: String,
    @ColumnInfo(name = "user_id")
    val userId: Long?,
    @ColumnInfo(name = "access_token")
    val accessToken: String,
    @ColumnInfo(name = "refresh_token")
    val refreshToken: String?,
    @ColumnInfo(name = "expires_time")
    val expiresTime: Long?,
    @ColumnInfo(name = "brivelix_open_id")
    val brivelixOpenId: String?,
    @ColumnInfo(name = "brivelix_union_id")
    val brivelixUnionId: String?,
    @ColumnInfo(name = "open_id")
    val openId: String?,
    @ColumnInfo(name = "union_id")
    val unionId: String?,
    @ColumnInfo(name = "mobile")
    val mobile: String?,
    @ColumnInfo(name = "app_auth_code")
    val appAuthCode: String?,
    @ColumnInfo(name = "is_return")
    val isReturn: Boolean?,
    @ColumnInfo(name = "updated_at_millis")
    val updatedAtMillis: Long,
)
