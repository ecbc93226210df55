/*
 * Room data access for the app_meta key-value table: get reads one row by key or returns null, and
 * put inserts a row or overwrites the one with that key.
 */
package com.brivelix.yuehome.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.brivelix.yuehome.database.entity.AppMetaEntity

@Dao
interface AppMetaDao {
    @Query("SELECT * FROM app_meta WHERE `key` = :key")
    suspend fun get(key: String): AppMetaEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun put(entity: AppMetaEntity)
}
