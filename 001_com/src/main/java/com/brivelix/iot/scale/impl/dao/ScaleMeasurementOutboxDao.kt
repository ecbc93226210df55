/*
 * Room access to the iot_scale_measurement_outbox table, which queues scale measurements for cloud
 * upload. Rows are written by upsert and read oldest first in batches. They are removed by message
 * id, one at a time or in batches, or all rows for a device at once. count and
 * oldestMessageIdsOverLimit help keep the queue under a size cap, and the ids the latter returns
 * fit deleteByMessageIds.
 */
package com.brivelix.iot.scale.impl.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import com.brivelix.iot.scale.impl.model.entity.ScaleMeasurementOutboxEntity

/**
 * 脂肪秤上行云端 Outbox 持久化访问。
 */
@Dao
interface ScaleMeasurementOutboxDao {
    /** 落盘：冲突时替换已有记录 */
    @Upsert
    suspend fun upsert(entity: ScaleMeasurementOutboxEntity)

    /**
     * 取出最早落盘的 N 条待上传记录（按 createdAt 升序）。
     */
    @Query("SELECT * FROM iot_scale_measurement_outbox ORDER BY created_at_ms ASC LIMIT :limit")
    suspend fun listPending(limit: Int): List<ScaleMeasurementOutboxEntity>

    /** 按 messageId 查找单条记录，不存在时返回 null。 */
    @Query("SELECT * FROM iot_scale_measurement_outbox WHERE message_id = :messageId")
    suspend fun findByMessageId(messageId: String): ScaleMeasurementOutboxEntity?

    /** 按 [ScaleMeasurementOutboxEntity.messageId] 删除。 */
    @Query("DELETE FROM iot_scale_measurement_outbox WHERE message_id = :messageId")
    suspend fun deleteByMessageId(messageId: String)

    /** 批量按 messageId 删除。 */
    @Query("DELETE FROM iot_scale_measurement_outbox WHERE message_id IN (:messageIds)")
    suspend fun deleteByMessageIds(messageIds: List<String>)

    /** 清空指定设备的缓存记录。 */
    @Query("DELETE FROM iot_scale_measurement_outbox WHERE device_id = :deviceId")
    suspend fun clearForDevice(deviceId: String)

    /** 队列当前总条数。 */
    @Query("SELECT COUNT(*) FROM iot_scale_measurement_outbox")
    suspend fun count(): Int

    /**
     * 取出超出最新 [maxItems] 条之外的最早记录的 messageId（按 created_at_ms 升序）。
     */
    @Query(
        """
        SELECT message_id FROM iot_scale_measurement_outbox
        ORDER BY created_at_ms ASC, message_id ASC
        LIMIT (
            SELECT CASE
                WHEN COUNT(*) > :maxItems THEN COUNT(*) - :maxItems
                ELSE 0
            END
            FROM iot_scale_measurement_outbox
        )
        """
    )
    /**
     * The subquery turns the row count into a LIMIT. With 105 rows and maxItems 100 it returns the
     * 5 oldest ids, and with 100 rows or fewer it returns none. message_id orders rows that share
     * a timestamp.
     */
    suspend fun oldestMessageIdsOverLimit(maxItems: Int): List<String>
}
