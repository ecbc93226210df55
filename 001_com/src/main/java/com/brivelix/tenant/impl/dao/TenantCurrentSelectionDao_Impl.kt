package com.brivelix.tenant.impl.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.brivelix.tenant.impl.model.entity.TenantCurrentSelectionEntity
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
class TenantCurrentSelectionDao_Impl(
  __db: RoomDatabase,
) : TenantCurrentSelectionDao {
  private val __db: RoomDatabase

  init {
    this.__db = __db
  }

  private val __upsertAdapterOfTenantCurrentSelectionEntity:
      EntityUpsertAdapter<TenantCurrentSelectionEntity> = EntityUpsertAdapter<TenantCurrentSelectionEntity>(object : EntityInsertAdapter<TenantCurrentSelectionEntity>() {
    protected override fun createQuery(): String =
        "INSERT INTO `tenant_current_selection` (`center_user_id`,`current_tenant_id`,`updated_at_millis`) VALUES (?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: TenantCurrentSelectionEntity) {
      statement.bindText(1, entity.centerUserId)
      statement.bindText(2, entity.currentTenantId)
      statement.bindLong(3, entity.updatedAtMillis)
    }
  }, object : EntityDeleteOrUpdateAdapter<TenantCurrentSelectionEntity>() {
    protected override fun createQuery(): String =
        "UPDATE `tenant_current_selection` SET `center_user_id` = ?,`current_tenant_id` = ?,`updated_at_millis` = ? WHERE `center_user_id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: TenantCurrentSelectionEntity) {
      statement.bindText(1, entity.centerUserId)
      statement.bindText(2, entity.currentTenantId)
      statement.bindLong(3, entity.updatedAtMillis)
      statement.bindText(4, entity.centerUserId)
    }
  })

  public override suspend fun upsertSelection(entity: TenantCurrentSelectionEntity): Unit =
      performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfTenantCurrentSelectionEntity.upsert(_connection, entity)
  }

  public override suspend fun selectionByCenterUser(centerUserId: String): TenantCurrentSelectionEntity? {
    val _sql: String = """
        |
        |        SELECT * FROM tenant_current_selection
        |        WHERE center_user_id = ?
        |        
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, centerUserId)
        val _columnIndexOfCenterUserId: Int = getColumnIndexOrThrow(_stmt, "center_user_id")
        val _columnIndexOfCurrentTenantId: Int = getColumnIndexOrThrow(_stmt, "current_tenant_id")
        val _columnIndexOfUpdatedAtMillis: Int = getColumnIndexOrThrow(_stmt, "updated_at_millis")
        val _result: TenantCurrentSelectionEntity?
        if (_stmt.step()) {
          val _tmpCenterUserId: String
          _tmpCenterUserId = _stmt.getText(_columnIndexOfCenterUserId)
          val _tmpCurrentTenantId: String
          _tmpCurrentTenantId = _stmt.getText(_columnIndexOfCurrentTenantId)
          val _tmpUpdatedAtMillis: Long
          _tmpUpdatedAtMillis = _stmt.getLong(_columnIndexOfUpdatedAtMillis)
          _result = TenantCurrentSelectionEntity(_tmpCenterUserId,_tmpCurrentTenantId,_tmpUpdatedAtMillis)
        } else {
          _result = null
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteSelectionByCenterUser(centerUserId: String): Unit {
    val _sql: String = "DELETE FROM tenant_current_selection WHERE center_user_id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, centerUserId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteSelectionIfCurrentTenant(centerUserId: String, tenantId: String): Unit {
    val _sql: String = """
        |
        |        DELETE FROM tenant_current_selection
        |        WHERE center_user_id = ?
        |        AND current_tenant_id = ?
        |        
        """.trimMargin()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, centerUserId)
        _argIndex = 2
        _stmt.bindText(_argIndex, tenantId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
