/*
 * Room entity caching tenant records per center user, including store details. The composite
 * primary key (center_user_id, tenant_id) lets one tenant appear once under each user, and
 * separate indexes serve lookups by user, by tenant or by remote status.
 */
package com.brivelix.tenant.impl.model.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index

@Entity(
    tableName = "tenant_record",
    primaryKeys = ["center_user_id", "tenant_id"],
    indices = [Index("center_user_id"), Index("tenant_id"), Index("remote_status")],
)
/**
 * Only the two key strings and the created and updated timestamps are non-null; every other column
 * is nullable. The three store detail fields also default to null, so callers may leave them out
 * when constructing an instance.
 */
data class TenantEntity(
    @ColumnInfo(name = "center_user_id")
    val centerUserId: String,
    @ColumnInfo(name = "tenant_id")
    val tenantId: String,
    @ColumnInfo(name = "name")
    val name: String?,
    @ColumnInfo(name = "logo_url")
    val logoUrl: String?,
    @ColumnInfo(name = "store_id")
    val storeId: String?,
    @ColumnInfo(name = "gateway_raw_value")
    val gatewayRawValue: String?,
    @ColumnInfo(name = "tenant_type")
    val tenantType: Int?,
    @ColumnInfo(name = "tenant_company_name")
    val tenantCompanyName: String?,
    @ColumnInfo(name = "hotline")
    val hotline: String?,
    @ColumnInfo(name = "remote_status")
    val remoteStatus: Int?,
    @ColumnInfo(name = "is_new")
    val isNew: Boolean?,
    @ColumnInfo(name = "created_at_millis")
    val createdAtMillis: Long,
    @ColumnInfo(name = "updated_at_millis")
    val updatedAtMillis: Long,
    @ColumnInfo(name = "last_remote_sync_at_millis")
    val lastRemoteSyncAtMillis: Long?,
    // 门店详情字段，默认为空。
    @ColumnInfo(name = "store_address")
    val storeAddress: String? = null,
    @ColumnInfo(name = "store_manager_avatar")
    val storeManagerAvatar: String? = null,
    @ColumnInfo(name = "store_manager_nickname")
    val storeManagerNickname: String? = null,
)
