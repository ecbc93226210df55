/*
 * Stores and reads rows of the SQLite table iot_scale_measurement_outbox for
 * ScaleMeasurementOutboxEntity through Room. Each method wraps its SQL in performSuspending on the
 * shared __db: reads pass isReadOnly true and no transaction, and writes pass isReadOnly false
 * with inTransaction true. Upsert binds all fifteen entity fields through one adapter built in
 * init. The query methods map each result row back into a ScaleMeasurementOutboxEntity by column
 * name. Callers can pair oldestMessageIdsOverLimit with deleteByMessageIds to trim the table down
 * to a size cap, and clearForDevice removes a whole device's rows.
 */
package com.brivelix.iot.scale.impl.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.brivelix.iot.scale.impl.model.entity.ScaleMeasurementOutboxEntity
import kotlin.reflect.KClass

/**
 * Implements ScaleMeasurementOutboxDao over the given RoomDatabase. Its only state is the database
 * handle and the upsert adapter, and both are set once in init and never reassigned.
 */
@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL")
public class ScaleMeasurementOutboxDao_Impl(
  __db: RoomDatabase,
) : ScaleMeasurementOutboxDao {
  /**
   * Every method passes this handle to performSuspending, which supplies the connection that the
   * statements are prepared on.
   */
  private val __db: RoomDatabase

  /**
   * Combines an insert adapter and an update adapter. Room's EntityUpsertAdapter first tries the
   * INSERT and, on a unique-constraint conflict, runs the UPDATE for the same entity.
   */
  private val __upsertAdapterOfScaleMeasurementOutboxEntity:
      EntityUpsertAdapter<ScaleMeasurementOutboxEntity>
  init {
    this.__db = __db
    // The INSERT lists fifteen columns and fifteen placeholders. Bind positions 1 to 15 below must
    // follow this exact column order, or values land in the wrong columns.
    this.__upsertAdapterOfScaleMeasurementOutboxEntity = EntityUpsertAdapter<ScaleMeasurementOutboxEntity>(object : EntityInsertAdapter<ScaleMeasurementOutboxEntity>() {
      protected override fun createQuery(): String = "INSERT INTO `iot_scale_measurement_outbox` (`message_id`,`device_id`,`device_mac`,`server_product_id`,`measure_time`,`collected_at_ms`,`measurement_request_json`,`telemetry_request_json`,`indicators_json`,`telemetry_synced`,`business_synced`,`retry_count`,`last_attempt_at_ms`,`created_at_ms`,`updated_at_ms`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Maps entity fields to placeholders. Text and Long fields are bound directly, booleans are
      // stored as 1 or 0, and retryCount is widened to Long.
      protected override fun bind(statement: SQLiteStatement, entity: ScaleMeasurementOutboxEntity) {
        statement.bindText(1, entity.messageId)
        statement.bindText(2, entity.deviceId)
        statement.bindText(3, entity.deviceMac)
        statement.bindText(4, entity.serverProductId)
        statement.bindText(5, entity.measureTime)
        statement.bindLong(6, entity.collectedAtMs)
        statement.bindText(7, entity.measurementRequestJson)
        // telemetryRequestJson is the only nullable field, so it is the only one that can be
        // stored as SQL NULL. Every other text column always receives a non-null value.
        val _tmpTelemetryRequestJson: String? = entity.telemetryRequestJson
        if (_tmpTelemetryRequestJson == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpTelemetryRequestJson)
        }
        statement.bindText(9, entity.indicatorsJson)
        // true is stored as 1 and false as 0. The readers decode any nonzero value as true, so 1
        // round-trips to true.
        val _tmp: Int = if (entity.telemetrySynced) 1 else 0
        statement.bindLong(10, _tmp.toLong())
        val _tmp_1: Int = if (entity.businessSynced) 1 else 0
        statement.bindLong(11, _tmp_1.toLong())
        statement.bindLong(12, entity.retryCount.toLong())
        statement.bindLong(13, entity.lastAttemptAtMs)
        statement.bindLong(14, entity.createdAtMs)
        statement.bindLong(15, entity.updatedAtMs)
      }
    }
    , object : EntityDeleteOrUpdateAdapter<ScaleMeasurementOutboxEntity>() {
      // The UPDATE rewrites all fifteen columns, message_id included, and selects the row with a
      // sixteenth placeholder in the WHERE clause.
      protected override fun createQuery(): String = "UPDATE `iot_scale_measurement_outbox` SET `message_id` = ?,`device_id` = ?,`device_mac` = ?,`server_product_id` = ?,`measure_time` = ?,`collected_at_ms` = ?,`measurement_request_json` = ?,`telemetry_request_json` = ?,`indicators_json` = ?,`telemetry_synced` = ?,`business_synced` = ?,`retry_count` = ?,`last_attempt_at_ms` = ?,`created_at_ms` = ?,`updated_at_ms` = ? WHERE `message_id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: ScaleMeasurementOutboxEntity) {
        statement.bindText(1, entity.messageId)
        statement.bindText(2, entity.deviceId)
        statement.bindText(3, entity.deviceMac)
        statement.bindText(4, entity.serverProductId)
        statement.bindText(5, entity.measureTime)
        statement.bindLong(6, entity.collectedAtMs)
        statement.bindText(7, entity.measurementRequestJson)
        val _tmpTelemetryRequestJson: String? = entity.telemetryRequestJson
        if (_tmpTelemetryRequestJson == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpTelemetryRequestJson)
        }
        statement.bindText(9, entity.indicatorsJson)
        val _tmp: Int = if (entity.telemetrySynced) 1 else 0
        statement.bindLong(10, _tmp.toLong())
        val _tmp_1: Int = if (entity.businessSynced) 1 else 0
        statement.bindLong(11, _tmp_1.toLong())
        statement.bindLong(12, entity.retryCount.toLong())
        statement.bindLong(13, entity.lastAttemptAtMs)
        statement.bindLong(14, entity.createdAtMs)
        statement.bindLong(15, entity.updatedAtMs)
        // Binds the same messageId as position 1. The WHERE clause therefore finds the row the
        // entity came from, and its id stays unchanged.
        statement.bindText(16, entity.messageId)
      }
    }
    )
  }

  /**
   * Runs the insert-or-update inside one write transaction, so the conflicting INSERT and the
   * fallback UPDATE commit or roll back together.
   */
  public override suspend fun upsert(entity: ScaleMeasurementOutboxEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfScaleMeasurementOutboxEntity.upsert(_connection, entity)
  }

  /**
   * Returns up to limit rows, oldest created_at_ms first. The query does not filter on
   * telemetry_synced or business_synced, so every row in the table is a candidate. Rows with equal
   * created_at_ms have no defined relative order. A limit of 0 yields an empty list, and in SQLite
   * a negative LIMIT means no bound.
   */
  public override suspend fun listPending(limit: Int): List<ScaleMeasurementOutboxEntity> {
    val _sql: String = """
        |
        |        SELECT * FROM iot_scale_measurement_outbox
        |        ORDER BY created_at_ms ASC
        |        LIMIT ?
        |        
        """.trimMargin()
    // A read-only call with no transaction, so a write from another caller may land between two
    // separate reads.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, limit.toLong())
        // Column positions are looked up by name once per query. This keeps the mapping correct
        // whatever order SELECT * returns, and fails fast if a column is missing.
        val _columnIndexOfMessageId: Int = getColumnIndexOrThrow(_stmt, "message_id")
        val _columnIndexOfDeviceId: Int = getColumnIndexOrThrow(_stmt, "device_id")
        val _columnIndexOfDeviceMac: Int = getColumnIndexOrThrow(_stmt, "device_mac")
        val _columnIndexOfServerProductId: Int = getColumnIndexOrThrow(_stmt, "server_product_id")
        val _columnIndexOfMeasureTime: Int = getColumnIndexOrThrow(_stmt, "measure_time")
        val _columnIndexOfCollectedAtMs: Int = getColumnIndexOrThrow(_stmt, "collected_at_ms")
        val _columnIndexOfMeasurementRequestJson: Int = getColumnIndexOrThrow(_stmt, "measurement_request_json")
        val _columnIndexOfTelemetryRequestJson: Int = getColumnIndexOrThrow(_stmt, "telemetry_request_json")
        val _columnIndexOfIndicatorsJson: Int = getColumnIndexOrThrow(_stmt, "indicators_json")
        val _columnIndexOfTelemetrySynced: Int = getColumnIndexOrThrow(_stmt, "telemetry_synced")
        val _columnIndexOfBusinessSynced: Int = getColumnIndexOrThrow(_stmt, "business_synced")
        val _columnIndexOfRetryCount: Int = getColumnIndexOrThrow(_stmt, "retry_count")
        val _columnIndexOfLastAttemptAtMs: Int = getColumnIndexOrThrow(_stmt, "last_attempt_at_ms")
        val _columnIndexOfCreatedAtMs: Int = getColumnIndexOrThrow(_stmt, "created_at_ms")
        val _columnIndexOfUpdatedAtMs: Int = getColumnIndexOrThrow(_stmt, "updated_at_ms")
        val _result: MutableList<ScaleMeasurementOutboxEntity> = mutableListOf()
        // Each step() advances one row and returns false when the rows run out. An empty table
        // therefore gives an empty list.
        while (_stmt.step()) {
          val _item: ScaleMeasurementOutboxEntity
          val _tmpMessageId: String
          _tmpMessageId = _stmt.getText(_columnIndexOfMessageId)
          val _tmpDeviceId: String
          _tmpDeviceId = _stmt.getText(_columnIndexOfDeviceId)
          val _tmpDeviceMac: String
          _tmpDeviceMac = _stmt.getText(_columnIndexOfDeviceMac)
          val _tmpServerProductId: String
          _tmpServerProductId = _stmt.getText(_columnIndexOfServerProductId)
          val _tmpMeasureTime: String
          _tmpMeasureTime = _stmt.getText(_columnIndexOfMeasureTime)
          val _tmpCollectedAtMs: Long
          _tmpCollectedAtMs = _stmt.getLong(_columnIndexOfCollectedAtMs)
          val _tmpMeasurementRequestJson: String
          _tmpMeasurementRequestJson = _stmt.getText(_columnIndexOfMeasurementRequestJson)
          // The NULL check must come before getText, because a stored NULL maps back to a null
          // telemetryRequestJson rather than to text.
          val _tmpTelemetryRequestJson: String?
          if (_stmt.isNull(_columnIndexOfTelemetryRequestJson)) {
            _tmpTelemetryRequestJson = null
          } else {
            _tmpTelemetryRequestJson = _stmt.getText(_columnIndexOfTelemetryRequestJson)
          }
          val _tmpIndicatorsJson: String
          _tmpIndicatorsJson = _stmt.getText(_columnIndexOfIndicatorsJson)
          val _tmpTelemetrySynced: Boolean
          val _tmp: Int
          // Decodes the 0/1 flag: for example, 1 becomes true and 0 becomes false.
          _tmp = _stmt.getLong(_columnIndexOfTelemetrySynced).toInt()
          _tmpTelemetrySynced = _tmp != 0
          val _tmpBusinessSynced: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfBusinessSynced).toInt()
          _tmpBusinessSynced = _tmp_1 != 0
          val _tmpRetryCount: Int
          _tmpRetryCount = _stmt.getLong(_columnIndexOfRetryCount).toInt()
          val _tmpLastAttemptAtMs: Long
          _tmpLastAttemptAtMs = _stmt.getLong(_columnIndexOfLastAttemptAtMs)
          val _tmpCreatedAtMs: Long
          _tmpCreatedAtMs = _stmt.getLong(_columnIndexOfCreatedAtMs)
          val _tmpUpdatedAtMs: Long
          _tmpUpdatedAtMs = _stmt.getLong(_columnIndexOfUpdatedAtMs)
          // Arguments are passed by position. They must match the entity constructor's parameter
          // order, which here is the same column order the adapters bind.
          _item = ScaleMeasurementOutboxEntity(_tmpMessageId,_tmpDeviceId,_tmpDeviceMac,_tmpServerProductId,_tmpMeasureTime,_tmpCollectedAtMs,_tmpMeasurementRequestJson,_tmpTelemetryRequestJson,_tmpIndicatorsJson,_tmpTelemetrySynced,_tmpBusinessSynced,_tmpRetryCount,_tmpLastAttemptAtMs,_tmpCreatedAtMs,_tmpUpdatedAtMs)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the statement even when binding, a column lookup or row
        // mapping throws.
        _stmt.close()
      }
    }
  }

  /**
   * Looks up a row by message_id and maps only the first row that step returns. It returns null
   * when no row has that id.
   */
  public override suspend fun findByMessageId(messageId: String): ScaleMeasurementOutboxEntity? {
    val _sql: String = "SELECT * FROM iot_scale_measurement_outbox WHERE message_id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, messageId)
        val _columnIndexOfMessageId: Int = getColumnIndexOrThrow(_stmt, "message_id")
        val _columnIndexOfDeviceId: Int = getColumnIndexOrThrow(_stmt, "device_id")
        val _columnIndexOfDeviceMac: Int = getColumnIndexOrThrow(_stmt, "device_mac")
        val _columnIndexOfServerProductId: Int = getColumnIndexOrThrow(_stmt, "server_product_id")
        val _columnIndexOfMeasureTime: Int = getColumnIndexOrThrow(_stmt, "measure_time")
        val _columnIndexOfCollectedAtMs: Int = getColumnIndexOrThrow(_stmt, "collected_at_ms")
        val _columnIndexOfMeasurementRequestJson: Int = getColumnIndexOrThrow(_stmt, "measurement_request_json")
        val _columnIndexOfTelemetryRequestJson: Int = getColumnIndexOrThrow(_stmt, "telemetry_request_json")
        val _columnIndexOfIndicatorsJson: Int = getColumnIndexOrThrow(_stmt, "indicators_json")
        val _columnIndexOfTelemetrySynced: Int = getColumnIndexOrThrow(_stmt, "telemetry_synced")
        val _columnIndexOfBusinessSynced: Int = getColumnIndexOrThrow(_stmt, "business_synced")
        val _columnIndexOfRetryCount: Int = getColumnIndexOrThrow(_stmt, "retry_count")
        val _columnIndexOfLastAttemptAtMs: Int = getColumnIndexOrThrow(_stmt, "last_attempt_at_ms")
        val _columnIndexOfCreatedAtMs: Int = getColumnIndexOrThrow(_stmt, "created_at_ms")
        val _columnIndexOfUpdatedAtMs: Int = getColumnIndexOrThrow(_stmt, "updated_at_ms")
        val _result: ScaleMeasurementOutboxEntity?
        if (_stmt.step()) {
          val _tmpMessageId: String
          _tmpMessageId = _stmt.getText(_columnIndexOfMessageId)
          val _tmpDeviceId: String
          _tmpDeviceId = _stmt.getText(_columnIndexOfDeviceId)
          val _tmpDeviceMac: String
          _tmpDeviceMac = _stmt.getText(_columnIndexOfDeviceMac)
          val _tmpServerProductId: String
          _tmpServerProductId = _stmt.getText(_columnIndexOfServerProductId)
          val _tmpMeasureTime: String
          _tmpMeasureTime = _stmt.getText(_columnIndexOfMeasureTime)
          val _tmpCollectedAtMs: Long
          _tmpCollectedAtMs = _stmt.getLong(_columnIndexOfCollectedAtMs)
          val _tmpMeasurementRequestJson: String
          _tmpMeasurementRequestJson = _stmt.getText(_columnIndexOfMeasurementRequestJson)
          val _tmpTelemetryRequestJson: String?
          if (_stmt.isNull(_columnIndexOfTelemetryRequestJson)) {
            _tmpTelemetryRequestJson = null
          } else {
            _tmpTelemetryRequestJson = _stmt.getText(_columnIndexOfTelemetryRequestJson)
          }
          val _tmpIndicatorsJson: String
          _tmpIndicatorsJson = _stmt.getText(_columnIndexOfIndicatorsJson)
          val _tmpTelemetrySynced: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfTelemetrySynced).toInt()
          _tmpTelemetrySynced = _tmp != 0
          val _tmpBusinessSynced: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfBusinessSynced).toInt()
          _tmpBusinessSynced = _tmp_1 != 0
          val _tmpRetryCount: Int
          _tmpRetryCount = _stmt.getLong(_columnIndexOfRetryCount).toInt()
          val _tmpLastAttemptAtMs: Long
          _tmpLastAttemptAtMs = _stmt.getLong(_columnIndexOfLastAttemptAtMs)
          val _tmpCreatedAtMs: Long
          _tmpCreatedAtMs = _stmt.getLong(_columnIndexOfCreatedAtMs)
          val _tmpUpdatedAtMs: Long
          _tmpUpdatedAtMs = _stmt.getLong(_columnIndexOfUpdatedAtMs)
          _result = ScaleMeasurementOutboxEntity(_tmpMessageId,_tmpDeviceId,_tmpDeviceMac,_tmpServerProductId,_tmpMeasureTime,_tmpCollectedAtMs,_tmpMeasurementRequestJson,_tmpTelemetryRequestJson,_tmpIndicatorsJson,_tmpTelemetrySynced,_tmpBusinessSynced,_tmpRetryCount,_tmpLastAttemptAtMs,_tmpCreatedAtMs,_tmpUpdatedAtMs)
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
   * Lists the ids of the rows beyond maxItems, oldest first. The subquery turns the table size
   * into a LIMIT: with 105 rows and maxItems 100, it gives LIMIT 105 − 100 = 5, so the five oldest
   * ids come back. With 80 rows it gives LIMIT 0, so the list is empty. Sorting ties on
   * created_at_ms by message_id makes the chosen ids the same on every call for the same data.
   */
  public override suspend fun oldestMessageIdsOverLimit(maxItems: Int): List<String> {
    val _sql: String = """
        |
        |        SELECT message_id FROM iot_scale_measurement_outbox
        |        ORDER BY created_at_ms ASC, message_id ASC
        |        LIMIT (
        |            SELECT CASE
        |                WHEN COUNT(*) > ? THEN COUNT(*) - ?
        |                ELSE 0
        |            END
        |            FROM iot_scale_measurement_outbox
        |        )
        |        
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Both placeholders take maxItems. The first feeds the COUNT(*) > ? comparison and the
        // second the COUNT(*) − ? subtraction, so they must stay equal.
        _stmt.bindLong(_argIndex, maxItems.toLong())
        _argIndex = 2
        _stmt.bindLong(_argIndex, maxItems.toLong())
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          val _item: String
          // The query selects one column, so index 0 is message_id.
          _item = _stmt.getText(0)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the number of rows in the table. COUNT(*) always yields one row, so the else branch
   * returning 0 is only a fallback. The Long result is narrowed to Int.
   */
  public override suspend fun count(): Int {
    val _sql: String = "SELECT COUNT(*) FROM iot_scale_measurement_outbox"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes the row with this message_id inside a write transaction. An unknown id simply deletes
   * nothing and raises no error.
   */
  public override suspend fun deleteByMessageId(messageId: String): Unit {
    val _sql: String = "DELETE FROM iot_scale_measurement_outbox WHERE message_id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, messageId)
        // Stepping executes the DELETE; the statement returns no rows.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Builds an IN clause with one placeholder per id. For example, three ids give "IN (?,?,?)". The
   * SQL text therefore depends on the list size and is built fresh on each call.
   */
  public override suspend fun deleteByMessageIds(messageIds: List<String>): Unit {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM iot_scale_measurement_outbox WHERE message_id IN (")
    val _inputSize: Int = messageIds.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    // Ids are bound from position 1 in list order, one per placeholder. The count of binds matches
    // appendPlaceholders because both come from the same list.
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_item: String in messageIds) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes every row whose device_id matches, whatever the values of its synced flags, in one
   * write transaction.
   */
  public override suspend fun clearForDevice(deviceId: String): Unit {
    val _sql: String = "DELETE FROM iot_scale_measurement_outbox WHERE device_id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, deviceId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Returns an empty list because every column maps to String, Long, Int or Boolean, which the
     * code binds and reads directly without type converters.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
