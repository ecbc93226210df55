/*
 * Implements the session DAO on Room's SQLite driver API, turning each call into a prepared
 * statement whose placeholders are bound by position. Writes go through one upsert adapter built
 * in init: it inserts all fourteen columns and, if the center_user_id and tenant_id key already
 * exists, runs an UPDATE matched on that key instead. The lookup maps the one matching row back
 * into an entity field by field, turning SQL NULL into Kotlin null and the stored is_return
 * integer into a Boolean. The lookup and the upsert suspend, while both deletes block, and the
 * lookup and deletes close their statement in a finally block.
 */
package com.brivelix.auth.impl.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.brivelix.auth.impl.model.entity.TenantTokenSessionEntity

import kotlin.reflect.KClass

@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION",
	"REMOVAL")
/**
 * Takes the database that owns the connections; every method hands it to performSuspending or
 * performBlocking rather than opening connections itself.
 */
public class TenantTokenSessionDao_Impl(
  __db: RoomDatabase,
) : TenantTokenSessionDao {
  private val __db: RoomDatabase

  /**
   * Holds the insert and update halves together so that upsert can try the insert first and fall
   * back to the update on a key conflict.
   */
  private val __upsertAdapterOfTenantTokenSessionEntity:
      EntityUpsertAdapter<TenantTokenSessionEntity>

  init {
    this.__db = __db
    // The insert adapter comes first and the update adapter second; both bind the same fourteen
    // values at positions 1 to 14, so a change to one column list must be copied to the other.
    this.__upsertAdapterOfTenantTokenSessionEntity = EntityUpsertAdapter<TenantTokenSessionEntity>(object : EntityInsertAdapter<TenantTokenSessionEntity>() {
      protected override fun createQuery(): String {
        // The column order here fixes the bind positions below, so centerUserId is ?1 and
        // updatedAtMillis is ?14.
        return "INSERT INTO `tenant_token_session` (`center_user_id`,`tenant_id`,`user_id`,`access_token`,`refresh_token`,`expires_time`,`brivelix_open_id`,`brivelix_union_id`,`open_id`,`union_id`,`mobile`,`app_auth_code`,`is_return`,`updated_at_millis`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)"
      }

      // Each nullable property is read into a local once, then bound as NULL or as its value; the
      // non-null properties are bound directly.
      protected override fun bind(statement: SQLiteStatement, entity: TenantTokenSessionEntity) {
        statement.bindLong(1, entity.centerUserId)
        statement.bindText(2, entity.tenantId)
        val _tmpUserId: Long? = entity.userId
        if (_tmpUserId == null) {
          statement.bindNull(3)
        } else {
          statement.bindLong(3, _tmpUserId)
        }
        // accessToken is non-null, so it is bound straight away with no NULL branch.
        statement.bindText(4, entity.accessToken)
        val _tmpRefreshToken: String? = entity.refreshToken
        if (_tmpRefreshToken == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpRefreshToken)
        }
        val _tmpExpiresTime: Long? = entity.expiresTime
        if (_tmpExpiresTime == null) {
          statement.bindNull(6)
        } else {
          statement.bindLong(6, _tmpExpiresTime)
        }
        val _tmpBrivelixOpenId: String? = entity.brivelixOpenId
        if (_tmpBrivelixOpenId == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpBrivelixOpenId)
        }
        val _tmpBrivelixUnionId: String? = entity.brivelixUnionId
        if (_tmpBrivelixUnionId == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpBrivelixUnionId)
        }
        val _tmpOpenId: String? = entity.openId
        if (_tmpOpenId == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpOpenId)
        }
        val _tmpUnionId: String? = entity.unionId
        if (_tmpUnionId == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpUnionId)
        }
        val _tmpMobile: String? = entity.mobile
        if (_tmpMobile == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpMobile)
        }
        val _tmpAppAuthCode: String? = entity.appAuthCode
        if (_tmpAppAuthCode == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpAppAuthCode)
        }
        // The nullable Boolean is stored as an integer column: true binds 1, false binds 0, and
        // null binds SQL NULL, keeping the three states apart.
        val _tmpIsReturn: Boolean? = entity.isReturn
        val _tmp: Int?
        if (_tmpIsReturn == null) {
          _tmp = null
        } else {
          _tmp = if (_tmpIsReturn) 1 else 0
        }
        if (_tmp == null) {
          statement.bindNull(13)
        } else {
          statement.bindLong(13, _tmp.toLong())
        }
        // updatedAtMillis is a non-null Long and always fills the last insert placeholder.
        statement.bindLong(14, entity.updatedAtMillis)
      }
    }
    , object : EntityDeleteOrUpdateAdapter<TenantTokenSessionEntity>() {
      protected override fun createQuery(): String {
        // Rewrites all fourteen columns of the row found by the key pair, so the WHERE clause adds
        // two more placeholders, giving sixteen in all.
        return "UPDATE `tenant_token_session` SET `center_user_id` = ?,`tenant_id` = ?,`user_id` = ?,`access_token` = ?,`refresh_token` = ?,`expires_time` = ?,`brivelix_open_id` = ?,`brivelix_union_id` = ?,`open_id` = ?,`union_id` = ?,`mobile` = ?,`app_auth_code` = ?,`is_return` = ?,`updated_at_millis` = ? WHERE `center_user_id` = ? AND `tenant_id` = ?"
      }

      // Positions 1 to 14 repeat the insert binding exactly; only the two WHERE positions at the
      // end are new.
      protected override fun bind(statement: SQLiteStatement, entity: TenantTokenSessionEntity) {
        statement.bindLong(1, entity.centerUserId)
        statement.bindText(2, entity.tenantId)
        val _tmpUserId: Long? = entity.userId
        if (_tmpUserId == null) {
          statement.bindNull(3)
        } else {
          statement.bindLong(3, _tmpUserId)
        }
        statement.bindText(4, entity.accessToken)
        val _tmpRefreshToken: String? = entity.refreshToken
        if (_tmpRefreshToken == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpRefreshToken)
        }
        val _tmpExpiresTime: Long? = entity.expiresTime
        if (_tmpExpiresTime == null) {
          statement.bindNull(6)
        } else {
          statement.bindLong(6, _tmpExpiresTime)
        }
        val _tmpBrivelixOpenId: String? = entity.brivelixOpenId
        if (_tmpBrivelixOpenId == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpBrivelixOpenId)
        }
        val _tmpBrivelixUnionId: String? = entity.brivelixUnionId
        if (_tmpBrivelixUnionId == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpBrivelixUnionId)
        }
        val _tmpOpenId: String? = entity.openId
        if (_tmpOpenId == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpOpenId)
        }
        val _tmpUnionId: String? = entity.unionId
        if (_tmpUnionId == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpUnionId)
        }
        val _tmpMobile: String? = entity.mobile
        if (_tmpMobile == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpMobile)
        }
        val _tmpAppAuthCode: String? = entity.appAuthCode
        if (_tmpAppAuthCode == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpAppAuthCode)
        }
        val _tmpIsReturn: Boolean? = entity.isReturn
        val _tmp: Int?
        if (_tmpIsReturn == null) {
          _tmp = null
        } else {
          _tmp = if (_tmpIsReturn) 1 else 0
        }
        if (_tmp == null) {
          statement.bindNull(13)
        } else {
          statement.bindLong(13, _tmp.toLong())
        }
        statement.bindLong(14, entity.updatedAtMillis)
        // The key is bound a second time for the WHERE clause; since the SET part writes the same
        // key values, the row keeps its identity after the update.
        statement.bindLong(15, entity.centerUserId)
        statement.bindText(16, entity.tenantId)
      }
    }
    )
  }

  /**
   * Runs as a write (not read-only) inside a transaction, so the insert attempt and any fallback
   * update happen together on one connection.
   */
  public override suspend fun upsert(entity: TenantTokenSessionEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfTenantTokenSessionEntity.upsert(_connection, entity)
  }

  public override suspend fun session(centerUserId: Long, tenantId: String): TenantTokenSessionEntity? {
    // trimMargin strips the margin prefixes but leaves leading and trailing blank space, which
    // SQLite ignores; the two ? placeholders follow the order of the named parameters in the
    // interface query.
    val _sql: String = """
        | 
        |        SELECT *
        |        FROM tenant_token_session
        |        WHERE center_user_id = ?
        |            AND tenant_id = ?
        |        LIMIT 1
        |        
        """.trimMargin()
    // Opens a read-only connection without a transaction, since the query makes one SELECT and
    // writes nothing.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Index 1 takes centerUserId and index 2 takes tenantId, matching the order of the
        // placeholders in the WHERE clause.
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, centerUserId)
        _argIndex = 2
        _stmt.bindText(_argIndex, tenantId)
        // SELECT * does not promise a column order, so each index is looked up by name; a missing
        // column throws here instead of reading the wrong field.
        val _columnIndexOfCenterUserId: Int = getColumnIndexOrThrow(_stmt, "center_user_id")
        val _columnIndexOfTenantId: Int = getColumnIndexOrThrow(_stmt, "tenant_id")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "user_id")
        val _columnIndexOfAccessToken: Int = getColumnIndexOrThrow(_stmt, "access_token")
        val _columnIndexOfRefreshToken: Int = getColumnIndexOrThrow(_stmt, "refresh_token")
        val _columnIndexOfExpiresTime: Int = getColumnIndexOrThrow(_stmt, "expires_time")
        val _columnIndexOfBrivelixOpenId: Int = getColumnIndexOrThrow(_stmt, "brivelix_open_id")
        val _columnIndexOfBrivelixUnionId: Int = getColumnIndexOrThrow(_stmt, "brivelix_union_id")
        val _columnIndexOfOpenId: Int = getColumnIndexOrThrow(_stmt, "open_id")
        val _columnIndexOfUnionId: Int = getColumnIndexOrThrow(_stmt, "union_id")
        val _columnIndexOfMobile: Int = getColumnIndexOrThrow(_stmt, "mobile")
        val _columnIndexOfAppAuthCode: Int = getColumnIndexOrThrow(_stmt, "app_auth_code")
        val _columnIndexOfIsReturn: Int = getColumnIndexOrThrow(_stmt, "is_return")
        val _columnIndexOfUpdatedAtMillis: Int = getColumnIndexOrThrow(_stmt, "updated_at_millis")
        val _result: TenantTokenSessionEntity?
        if (_stmt.step()) {
          val _tmpCenterUserId: Long
          _tmpCenterUserId = _stmt.getLong(_columnIndexOfCenterUserId)
          val _tmpTenantId: String
          // tenant_id, access_token and updated_at_millis are read without a NULL check because
          // the entity declares them non-null.
          _tmpTenantId = _stmt.getText(_columnIndexOfTenantId)
          val _tmpUserId: Long?
          if (_stmt.isNull(_columnIndexOfUserId)) {
            _tmpUserId = null
          } else {
            _tmpUserId = _stmt.getLong(_columnIndexOfUserId)
          }
          val _tmpAccessToken: String
          _tmpAccessToken = _stmt.getText(_columnIndexOfAccessToken)
          val _tmpRefreshToken: String?
          if (_stmt.isNull(_columnIndexOfRefreshToken)) {
            _tmpRefreshToken = null
          } else {
            _tmpRefreshToken = _stmt.getText(_columnIndexOfRefreshToken)
          }
          val _tmpExpiresTime: Long?
          if (_stmt.isNull(_columnIndexOfExpiresTime)) {
            _tmpExpiresTime = null
          } else {
            _tmpExpiresTime = _stmt.getLong(_columnIndexOfExpiresTime)
          }
          val _tmpBrivelixOpenId: String?
          if (_stmt.isNull(_columnIndexOfBrivelixOpenId)) {
            _tmpBrivelixOpenId = null
          } else {
            _tmpBrivelixOpenId = _stmt.getText(_columnIndexOfBrivelixOpenId)
          }
          val _tmpBrivelixUnionId: String?
          if (_stmt.isNull(_columnIndexOfBrivelixUnionId)) {
            _tmpBrivelixUnionId = null
          } else {
            _tmpBrivelixUnionId = _stmt.getText(_columnIndexOfBrivelixUnionId)
          }
          val _tmpOpenId: String?
          if (_stmt.isNull(_columnIndexOfOpenId)) {
            _tmpOpenId = null
          } else {
            _tmpOpenId = _stmt.getText(_columnIndexOfOpenId)
          }
          val _tmpUnionId: String?
          if (_stmt.isNull(_columnIndexOfUnionId)) {
            _tmpUnionId = null
          } else {
            _tmpUnionId = _stmt.getText(_columnIndexOfUnionId)
          }
          val _tmpMobile: String?
          if (_stmt.isNull(_columnIndexOfMobile)) {
            _tmpMobile = null
          } else {
            _tmpMobile = _stmt.getText(_columnIndexOfMobile)
          }
          val _tmpAppAuthCode: String?
          if (_stmt.isNull(_columnIndexOfAppAuthCode)) {
            _tmpAppAuthCode = null
          } else {
            _tmpAppAuthCode = _stmt.getText(_columnIndexOfAppAuthCode)
          }
          val _tmpIsReturn: Boolean?
          val _tmp: Int?
          if (_stmt.isNull(_columnIndexOfIsReturn)) {
            _tmp = null
          } else {
            // Any non-zero value maps to true: stored 1 gives true, 0 gives false, 5 also gives
            // true, and NULL stays null.
            _tmp = _stmt.getLong(_columnIndexOfIsReturn).toInt()
          }
          _tmpIsReturn = _tmp?.let { it != 0 }
          val _tmpUpdatedAtMillis: Long
          _tmpUpdatedAtMillis = _stmt.getLong(_columnIndexOfUpdatedAtMillis)
          // The arguments are positional, so their order must follow the entity constructor's
          // parameter order exactly.
          _result = TenantTokenSessionEntity(_tmpCenterUserId,_tmpTenantId,_tmpUserId,_tmpAccessToken,_tmpRefreshToken,_tmpExpiresTime,_tmpBrivelixOpenId,_tmpBrivelixUnionId,_tmpOpenId,_tmpUnionId,_tmpMobile,_tmpAppAuthCode,_tmpIsReturn,_tmpUpdatedAtMillis)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Opens a write connection inside a transaction and blocks the caller until it ends; if no row
   * matches the pair, nothing is deleted and no error is raised.
   */
  public override fun deleteSession(centerUserId: Long, tenantId: String) {
    val _sql: String = """
        | 
        |        DELETE FROM tenant_token_session
        |        WHERE center_user_id = ?
        |            AND tenant_id = ?
        |        
        """.trimMargin()
    return performBlocking(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, centerUserId)
        _argIndex = 2
        _stmt.bindText(_argIndex, tenantId)
        // One step runs the DELETE; its result is not checked, so the number of deleted rows is
        // not reported back.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Filters only on center user, so every tenant's session for that user goes: a user with
   * sessions in three tenants loses all three rows.
   */
  public override fun deleteByCenterUser(centerUserId: Long) {
    val _sql: String = """
        | 
        |        DELETE FROM tenant_token_session
        |        WHERE center_user_id = ?
        |        
        """.trimMargin()
    return performBlocking(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, centerUserId)
        // A single step runs the whole DELETE, whatever the number of matching rows.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Returns an empty list because every column maps to a Long, String or Boolean handled inline,
     * so no type converters are needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
