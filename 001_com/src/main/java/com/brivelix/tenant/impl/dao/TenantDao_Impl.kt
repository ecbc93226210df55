/*
 * Maps TenantEntity objects to and from the tenant_record table for the TenantDao interface, using
 * Room's SQLite statement API. Writes go through one upsert adapter that pairs a 17-column INSERT
 * with an UPDATE keyed on center_user_id and tenant_id. Reads bind one user id and rebuild every
 * matching row into a TenantEntity, newest first. Deletes build their SQL at call time, since the
 * number of placeholders depends on the list passed in. replaceRemoteTenantSnapshot wraps the
 * interface's default body in one transaction, so the DAO calls that body makes share one
 * transaction.
 */
package com.brivelix.tenant.impl.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.brivelix.tenant.impl.model.entity.TenantEntity

import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "LocalVariableName", "LocalVariableType")
public class TenantDao_Impl(
  __db: RoomDatabase,
) : TenantDao {
  /**
   * The database every query runs against; each method hands it to performSuspending or
   * performInTransactionSuspending rather than opening connections itself.
   */
  private val __db: RoomDatabase

  /**
   * Built once in init and reused by every upsertTenants call; it holds both the INSERT and the
   * UPDATE halves of the upsert.
   */
  private val __upsertAdapterOfTenantEntity: EntityUpsertAdapter<TenantEntity>
  init {
    this.__db = __db
    // Room's upsert adapter tries the INSERT first and, if that fails on a unique constraint,
    // binds the same entity into the UPDATE instead, so one entity ends as exactly one row.
    this.__upsertAdapterOfTenantEntity = EntityUpsertAdapter<TenantEntity>(object :
        EntityInsertAdapter<TenantEntity>() {
      // Column order here fixes the bind indexes below: index 1 is center_user_id and index 17 is
      // store_manager_nickname, so adding or reordering a column means shifting every later index
      // in both bind methods.
      protected override fun createQuery(): String = "INSERT INTO `tenant_record` (`center_user_id`,`tenant_id`,`name`,`logo_url`,`store_id`,`gateway_raw_value`,`tenant_type`,`tenant_company_name`,`hotline`,`remote_status`,`is_new`,`created_at_millis`,`updated_at_millis`,`last_remote_sync_at_millis`,`store_address`,`store_manager_avatar`,`store_manager_nickname`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Non-null fields are bound directly; each nullable field is tested and bound as SQL NULL
      // when absent, so a null Kotlin value never turns into an empty string or zero.
      protected override fun bind(statement: SQLiteStatement, entity: TenantEntity) {
        statement.bindText(1, entity.centerUserId)
        statement.bindText(2, entity.tenantId)
        val _tmpName: String? = entity.name
        if (_tmpName == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpName)
        }
        val _tmpLogoUrl: String? = entity.logoUrl
        if (_tmpLogoUrl == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpLogoUrl)
        }
        val _tmpStoreId: String? = entity.storeId
        if (_tmpStoreId == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpStoreId)
        }
        val _tmpGatewayRawValue: String? = entity.gatewayRawValue
        if (_tmpGatewayRawValue == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpGatewayRawValue)
        }
        // Int fields are widened to Long because SQLiteStatement only binds 64-bit integers; for
        // example, a tenantType of 3 is stored as the INTEGER 3.
        val _tmpTenantType: Int? = entity.tenantType
        if (_tmpTenantType == null) {
          statement.bindNull(7)
        } else {
          statement.bindLong(7, _tmpTenantType.toLong())
        }
        val _tmpTenantCompanyName: String? = entity.tenantCompanyName
        if (_tmpTenantCompanyName == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpTenantCompanyName)
        }
        val _tmpHotline: String? = entity.hotline
        if (_tmpHotline == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpHotline)
        }
        val _tmpRemoteStatus: Int? = entity.remoteStatus
        if (_tmpRemoteStatus == null) {
          statement.bindNull(10)
        } else {
          statement.bindLong(10, _tmpRemoteStatus.toLong())
        }
        // The nullable Boolean is encoded in two steps: true becomes 1, false becomes 0, and null
        // stays null so it binds as NULL rather than 0.
        val _tmp: Boolean? = entity.isNew
        val _tmp_1: Int?
        if (_tmp == null) {
          _tmp_1 = null
        } else {
          _tmp_1 = if (_tmp) 1 else 0
        }
        if (_tmp_1 == null) {
          statement.bindNull(11)
        } else {
          statement.bindLong(11, _tmp_1.toLong())
        }
        // Both timestamps are non-null Longs and are bound without a null check.
        statement.bindLong(12, entity.createdAtMillis)
        statement.bindLong(13, entity.updatedAtMillis)
        val _tmpLastRemoteSyncAtMillis: Long? = entity.lastRemoteSyncAtMillis
        if (_tmpLastRemoteSyncAtMillis == null) {
          statement.bindNull(14)
        } else {
          statement.bindLong(14, _tmpLastRemoteSyncAtMillis)
        }
        val _tmpStoreAddress: String? = entity.storeAddress
        if (_tmpStoreAddress == null) {
          statement.bindNull(15)
        } else {
          statement.bindText(15, _tmpStoreAddress)
        }
        val _tmpStoreManagerAvatar: String? = entity.storeManagerAvatar
        if (_tmpStoreManagerAvatar == null) {
          statement.bindNull(16)
        } else {
          statement.bindText(16, _tmpStoreManagerAvatar)
        }
        val _tmpStoreManagerNickname: String? = entity.storeManagerNickname
        if (_tmpStoreManagerNickname == null) {
          statement.bindNull(17)
        } else {
          statement.bindText(17, _tmpStoreManagerNickname)
        }
      }
    }, object : EntityDeleteOrUpdateAdapter<TenantEntity>() {
      // Sets all 17 columns, including the two key columns, and matches the row by the entity's
      // own center_user_id and tenant_id, so the key columns are rewritten with the same values.
      protected override fun createQuery(): String = "UPDATE `tenant_record` SET `center_user_id` = ?,`tenant_id` = ?,`name` = ?,`logo_url` = ?,`store_id` = ?,`gateway_raw_value` = ?,`tenant_type` = ?,`tenant_company_name` = ?,`hotline` = ?,`remote_status` = ?,`is_new` = ?,`created_at_millis` = ?,`updated_at_millis` = ?,`last_remote_sync_at_millis` = ?,`store_address` = ?,`store_manager_avatar` = ?,`store_manager_nickname` = ? WHERE `center_user_id` = ? AND `tenant_id` = ?"

      // Indexes 1 to 17 repeat the INSERT binding exactly; only 18 and 19, the WHERE arguments,
      // are extra.
      protected override fun bind(statement: SQLiteStatement, entity: TenantEntity) {
        statement.bindText(1, entity.centerUserId)
        statement.bindText(2, entity.tenantId)
        val _tmpName: String? = entity.name
        if (_tmpName == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpName)
        }
        val _tmpLogoUrl: String? = entity.logoUrl
        if (_tmpLogoUrl == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpLogoUrl)
        }
        val _tmpStoreId: String? = entity.storeId
        if (_tmpStoreId == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpStoreId)
        }
        val _tmpGatewayRawValue: String? = entity.gatewayRawValue
        if (_tmpGatewayRawValue == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpGatewayRawValue)
        }
        val _tmpTenantType: Int? = entity.tenantType
        if (_tmpTenantType == null) {
          statement.bindNull(7)
        } else {
          statement.bindLong(7, _tmpTenantType.toLong())
        }
        val _tmpTenantCompanyName: String? = entity.tenantCompanyName
        if (_tmpTenantCompanyName == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpTenantCompanyName)
        }
        val _tmpHotline: String? = entity.hotline
        if (_tmpHotline == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpHotline)
        }
        val _tmpRemoteStatus: Int? = entity.remoteStatus
        if (_tmpRemoteStatus == null) {
          statement.bindNull(10)
        } else {
          statement.bindLong(10, _tmpRemoteStatus.toLong())
        }
        val _tmp: Boolean? = entity.isNew
        val _tmp_1: Int?
        if (_tmp == null) {
          _tmp_1 = null
        } else {
          _tmp_1 = if (_tmp) 1 else 0
        }
        if (_tmp_1 == null) {
          statement.bindNull(11)
        } else {
          statement.bindLong(11, _tmp_1.toLong())
        }
        statement.bindLong(12, entity.createdAtMillis)
        statement.bindLong(13, entity.updatedAtMillis)
        val _tmpLastRemoteSyncAtMillis: Long? = entity.lastRemoteSyncAtMillis
        if (_tmpLastRemoteSyncAtMillis == null) {
          statement.bindNull(14)
        } else {
          statement.bindLong(14, _tmpLastRemoteSyncAtMillis)
        }
        val _tmpStoreAddress: String? = entity.storeAddress
        if (_tmpStoreAddress == null) {
          statement.bindNull(15)
        } else {
          statement.bindText(15, _tmpStoreAddress)
        }
        val _tmpStoreManagerAvatar: String? = entity.storeManagerAvatar
        if (_tmpStoreManagerAvatar == null) {
          statement.bindNull(16)
        } else {
          statement.bindText(16, _tmpStoreManagerAvatar)
        }
        val _tmpStoreManagerNickname: String? = entity.storeManagerNickname
        if (_tmpStoreManagerNickname == null) {
          statement.bindNull(17)
        } else {
          statement.bindText(17, _tmpStoreManagerNickname)
        }
        // These two binds must match the key values bound at 1 and 2, or the UPDATE would miss the
        // row the failed INSERT collided with.
        statement.bindText(18, entity.centerUserId)
        statement.bindText(19, entity.tenantId)
      }
    })
  }

  /**
   * Everything the default implementation does, such as any delete and upsert calls it makes on
   * this DAO, commits or rolls back together, because it runs inside one suspending transaction.
   */
  public override suspend fun replaceRemoteTenantSnapshot(centerUserId: String,
      entities: List<TenantEntity>): Unit = performInTransactionSuspending(__db) {
    // Runs the interface's default implementation inside one transaction
    super@TenantDao_Impl.replaceRemoteTenantSnapshot(centerUserId, entities)
  }

  /**
   * The flags request a writable connection inside a transaction, so a list of entities is
   * upserted all or nothing; an empty list binds nothing and changes no rows.
   */
  public override suspend fun upsertTenants(entities: List<TenantEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfTenantEntity.upsert(_connection, entities)
  }

  /**
   * Returns an empty list, not null, when the user has no rows.
   */
  public override suspend fun tenantsByCenterUser(centerUserId: String): List<TenantEntity> {
    // Rows are sorted by updated_at_millis descending; rows with 200 and 100 come back as 200 then
    // 100.
    val _sql: String = "\n        SELECT * FROM tenant_record\n        WHERE center_user_id = ?\n        ORDER BY updated_at_millis DESC\n        "
    // The flags request a read-only connection without a transaction, because the method runs a
    // single SELECT.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, centerUserId)
        // Column positions are looked up once before the loop instead of per row; a missing column
        // makes getColumnIndexOrThrow throw before any row is read.
        val _columnIndexOfCenterUserId: Int = getColumnIndexOrThrow(_stmt, "center_user_id")
        val _columnIndexOfTenantId: Int = getColumnIndexOrThrow(_stmt, "tenant_id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfLogoUrl: Int = getColumnIndexOrThrow(_stmt, "logo_url")
        val _columnIndexOfStoreId: Int = getColumnIndexOrThrow(_stmt, "store_id")
        val _columnIndexOfGatewayRawValue: Int = getColumnIndexOrThrow(_stmt, "gateway_raw_value")
        val _columnIndexOfTenantType: Int = getColumnIndexOrThrow(_stmt, "tenant_type")
        val _columnIndexOfTenantCompanyName: Int = getColumnIndexOrThrow(_stmt, "tenant_company_name")
        val _columnIndexOfHotline: Int = getColumnIndexOrThrow(_stmt, "hotline")
        val _columnIndexOfRemoteStatus: Int = getColumnIndexOrThrow(_stmt, "remote_status")
        val _columnIndexOfIsNew: Int = getColumnIndexOrThrow(_stmt, "is_new")
        val _columnIndexOfCreatedAtMillis: Int = getColumnIndexOrThrow(_stmt, "created_at_millis")
        val _columnIndexOfUpdatedAtMillis: Int = getColumnIndexOrThrow(_stmt, "updated_at_millis")
        val _columnIndexOfLastRemoteSyncAtMillis: Int = getColumnIndexOrThrow(_stmt, "last_remote_sync_at_millis")
        val _columnIndexOfStoreAddress: Int = getColumnIndexOrThrow(_stmt, "store_address")
        val _columnIndexOfStoreManagerAvatar: Int = getColumnIndexOrThrow(_stmt, "store_manager_avatar")
        val _columnIndexOfStoreManagerNickname: Int = getColumnIndexOrThrow(_stmt, "store_manager_nickname")
        // Filled in cursor order, so the list keeps the ORDER BY of the query.
        val _result: MutableList<TenantEntity> = mutableListOf()
        // Each step() moves to the next result row and returns false once the rows are used up,
        // which ends the loop.
        while (_stmt.step()) {
          val _item: TenantEntity
          val _tmpCenterUserId: String
          // center_user_id and tenant_id are read without a null check, in line with the non-null
          // fields they fill.
          _tmpCenterUserId = _stmt.getText(_columnIndexOfCenterUserId)
          val _tmpTenantId: String
          _tmpTenantId = _stmt.getText(_columnIndexOfTenantId)
          val _tmpName: String?
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName)
          }
          val _tmpLogoUrl: String?
          if (_stmt.isNull(_columnIndexOfLogoUrl)) {
            _tmpLogoUrl = null
          } else {
            _tmpLogoUrl = _stmt.getText(_columnIndexOfLogoUrl)
          }
          val _tmpStoreId: String?
          if (_stmt.isNull(_columnIndexOfStoreId)) {
            _tmpStoreId = null
          } else {
            _tmpStoreId = _stmt.getText(_columnIndexOfStoreId)
          }
          val _tmpGatewayRawValue: String?
          if (_stmt.isNull(_columnIndexOfGatewayRawValue)) {
            _tmpGatewayRawValue = null
          } else {
            _tmpGatewayRawValue = _stmt.getText(_columnIndexOfGatewayRawValue)
          }
          val _tmpTenantType: Int?
          if (_stmt.isNull(_columnIndexOfTenantType)) {
            _tmpTenantType = null
          } else {
            // INTEGER columns come back as Long and are narrowed to Int to fit the entity's Int?
            // fields.
            _tmpTenantType = _stmt.getLong(_columnIndexOfTenantType).toInt()
          }
          val _tmpTenantCompanyName: String?
          if (_stmt.isNull(_columnIndexOfTenantCompanyName)) {
            _tmpTenantCompanyName = null
          } else {
            _tmpTenantCompanyName = _stmt.getText(_columnIndexOfTenantCompanyName)
          }
          val _tmpHotline: String?
          if (_stmt.isNull(_columnIndexOfHotline)) {
            _tmpHotline = null
          } else {
            _tmpHotline = _stmt.getText(_columnIndexOfHotline)
          }
          val _tmpRemoteStatus: Int?
          if (_stmt.isNull(_columnIndexOfRemoteStatus)) {
            _tmpRemoteStatus = null
          } else {
            _tmpRemoteStatus = _stmt.getLong(_columnIndexOfRemoteStatus).toInt()
          }
          val _tmpIsNew: Boolean?
          val _tmp: Int?
          if (_stmt.isNull(_columnIndexOfIsNew)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(_columnIndexOfIsNew).toInt()
          }
          // Reverses the write encoding: NULL stays null, 0 becomes false, and any other value,
          // for example 1 or 2, becomes true.
          _tmpIsNew = _tmp?.let { it != 0 }
          val _tmpCreatedAtMillis: Long
          _tmpCreatedAtMillis = _stmt.getLong(_columnIndexOfCreatedAtMillis)
          val _tmpUpdatedAtMillis: Long
          _tmpUpdatedAtMillis = _stmt.getLong(_columnIndexOfUpdatedAtMillis)
          val _tmpLastRemoteSyncAtMillis: Long?
          if (_stmt.isNull(_columnIndexOfLastRemoteSyncAtMillis)) {
            _tmpLastRemoteSyncAtMillis = null
          } else {
            _tmpLastRemoteSyncAtMillis = _stmt.getLong(_columnIndexOfLastRemoteSyncAtMillis)
          }
          val _tmpStoreAddress: String?
          if (_stmt.isNull(_columnIndexOfStoreAddress)) {
            _tmpStoreAddress = null
          } else {
            _tmpStoreAddress = _stmt.getText(_columnIndexOfStoreAddress)
          }
          val _tmpStoreManagerAvatar: String?
          if (_stmt.isNull(_columnIndexOfStoreManagerAvatar)) {
            _tmpStoreManagerAvatar = null
          } else {
            _tmpStoreManagerAvatar = _stmt.getText(_columnIndexOfStoreManagerAvatar)
          }
          val _tmpStoreManagerNickname: String?
          if (_stmt.isNull(_columnIndexOfStoreManagerNickname)) {
            _tmpStoreManagerNickname = null
          } else {
            _tmpStoreManagerNickname = _stmt.getText(_columnIndexOfStoreManagerNickname)
          }
          // Values are passed by position, so this argument order must follow TenantEntity's
          // constructor parameters.
          _item = TenantEntity(_tmpCenterUserId,_tmpTenantId,_tmpName,_tmpLogoUrl,_tmpStoreId,_tmpGatewayRawValue,_tmpTenantType,_tmpTenantCompanyName,_tmpHotline,_tmpRemoteStatus,_tmpIsNew,_tmpCreatedAtMillis,_tmpUpdatedAtMillis,_tmpLastRemoteSyncAtMillis,_tmpStoreAddress,_tmpStoreManagerAvatar,_tmpStoreManagerNickname)
          _result.add(_item)
        }
        // The try block's last expression is the block's result, which performSuspending returns
        // to the caller.
        _result
      } finally {
        // Closing in finally releases the prepared statement even when binding, a column lookup or
        // stepping throws.
        _stmt.close()
      }
    }
  }

  /**
   * Deletes the rows of one user whose tenant_id is not in the given list, keeping only the
   * tenants passed in; other users' rows are untouched.
   */
  public override suspend fun deleteMissingTenants(centerUserId: String, tenantIds: List<String>): Unit {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("\n")
    _stringBuilder.append("        DELETE FROM tenant_record\n")
    _stringBuilder.append("        WHERE center_user_id = ?\n")
    // The placeholder list is appended at call time, so each distinct list size yields a different
    // SQL string.
    _stringBuilder.append("        AND tenant_id NOT IN (")
    val _inputSize: Int = tenantIds.size
    // Appends one comma-separated ? per id; with three ids the clause reads NOT IN (?,?,?), and
    // with none it reads NOT IN (), which SQLite treats as true for every row of that user.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    _stringBuilder.append("\n")
    _stringBuilder.append("        ")
    val _sql: String = _stringBuilder.toString()
    // Runs as a writable transaction, so a failure partway leaves the table unchanged.
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, centerUserId)
        // Index 1 holds the user id, so tenant ids start at 2; with ids a and b they bind to 2 and
        // 3, matching the placeholders in order.
        _argIndex = 2
        for (_item: String in tenantIds) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        // One step() runs the DELETE; its Boolean result is not used, because a DELETE returns no
        // rows.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every tenant row of one user; a user with no rows leaves the table unchanged.
   */
  public override suspend fun deleteTenantsByCenterUser(centerUserId: String): Unit {
    val _sql: String = "DELETE FROM tenant_record WHERE center_user_id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, centerUserId)
        // Executes the DELETE on the connection that performSuspending opened as writable and
        // transactional.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Lists the type converter classes this DAO needs; it returns none, because every column maps to
   * a String, Int, Long or Boolean handled by the bind and read code above.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
