package com.brivelix.iot.scale.impl.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.brivelix.iot.scale.impl.model.entity.ScaleMeasurementOutboxEntity

/**
 * 脂肪秤上行云端 Outbox 持久化访问。
 */
@Dao
interface ScaleMeasurementOutboxDao {
    /** 落盘：冲突时替换已有记录 */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entity: ScaleMeasurementOutboxEntity)

    /**
     * 取出最早落盘的 N 条 PENDING 记录（按 createdAt 升序）。
     */
    @Query("SELECT * FROM scale_measurement_outbox WHERE uploadState = 0 ORDER BY createdAt ASC LIMIT :limit")
    suspend fun listPending(limit: Int): List<ScaleMeasurementOutboxEntity>

    /** 按 messageId 查找单条记录，不存在时返回 null。 */
    @Query("SELECT * FROM scale_measurement_outbox WHERE messageId = :messageId LIMIT 1")
    suspend fun findByMessageId(messageId: String): ScaleMeasurementOutboxEntity?

    /** 按 [ScaleMeasurementOutboxEntity.messageId] 删除。 */
    @Query("DELETE FROM scale_measurement_outbox WHERE messageId = :messageId")
    suspend fun deleteByMessageId(messageId: String)

    /** 批量按 messageId 删除。 */
    @Query("DELETE FROM scale_measurement_outbox WHERE messageId IN (:messageIds)")
    suspend fun deleteByMessageIds(messageIds: List<String>)

    /** 清空指定设备的缓存记录。 */
    @Query("DELETE FROM scale_measurement_outbox WHERE deviceId = :deviceId")
    suspend fun clearForDevice(deviceId: String)

    /** 队列当前总条数。 */
    @Query("SELECT COUNT(*) FROM scale_measurement_outbox")
    suspend fun count(): Int

    /**
     * 取出 createdAt 升序前 [maxItems] 条 messageId。
     */
    @Query("SELECT messageId FROM scale_measurement_outbox ORDER BY createdAt ASC LIMIT :maxItems")
    suspend fun oldestMessageIdsOverLimit(maxItems: Int): List<String>
}
