/*
 * Implements AppMetaDao over a Room database with SQLite statements. The constructor builds one
 * insert adapter whose INSERT OR REPLACE statement backs put. get prepares its own SELECT on each
 * call, maps at most one row into an AppMetaEntity and closes the statement. Both methods run
 * through performSuspending, so callers suspend instead of blocking.
 */
package com.brivelix.yuehome.database.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.brivelix.yuehome.database.entity.AppMetaEntity
import kotlin.reflect.KClass

@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL")
public class AppMetaDao_Impl(
  __db: RoomDatabase,
) : AppMetaDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfAppMetaEntity: EntityInsertAdapter<AppMetaEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfAppMetaEntity = object : EntityInsertAdapter<AppMetaEntity>() {
      // OR REPLACE makes a put with an existing key overwrite that row instead of failing on the
      // primary key; bind positions 1 and 2 follow this column order.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `app_meta` (`key`,`value`) VALUES (?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: AppMetaEntity) {
        statement.bindText(1, entity.key)
        statement.bindText(2, entity.value)
      }
    }
  }

  /**
   * Runs as a write (read-only false) inside a transaction (true).
   */
  public override suspend fun put(entity: AppMetaEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfAppMetaEntity.insert(_connection, entity)
  }

  public override suspend fun `get`(key: String): AppMetaEntity? {
    val _sql: String = "SELECT * FROM app_meta WHERE `key` = ?"
    // Read-only and outside a transaction; the block's value becomes get's result.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, key)
        // Column indices are looked up by name, which throws if either column is missing.
        val _columnIndexOfKey: Int = getColumnIndexOrThrow(_stmt, "key")
        val _columnIndexOfValue: Int = getColumnIndexOrThrow(_stmt, "value")
        val _result: AppMetaEntity?
        if (_stmt.step()) {
          val _tmpKey: String
          _tmpKey = _stmt.getText(_columnIndexOfKey)
          val _tmpValue: String
          _tmpValue = _stmt.getText(_columnIndexOfValue)
          _result = AppMetaEntity(_tmpKey,_tmpValue)
        } else {
          _result = null
        }
        _result
      } finally {
        // Closing in finally releases the statement even when binding or reading throws.
        _stmt.close()
      }
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
