/*
 * Writes HomeSyncMetaEntity rows into the home_sync_meta table, one per cache key, section and sub
 * key. Each row holds update and access times plus an optional error summary. Room calls
 * createQuery and then bind.
 */
package com.brivelix.home.impl.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

import com.brivelix.home.impl.data.local.entity.HomeSyncMetaEntity

class HomeSyncMetaInsertAdapter : EntityInsertAdapter<HomeSyncMetaEntity>() {
  protected override fun createQuery(): String =
      "INSERT OR REPLACE INTO `home_sync_meta` (`cache_key`,`section`,`sub_key`,`update_time`,`last_access_time`,`last_error_summary`) VALUES (?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: HomeSyncMetaEntity) {
    statement.bindText(1, entity.cacheKey)
    statement.bindText(2, entity.section)
    statement.bindText(3, entity.subKey)
    // The two timestamps are already Long and are bound without widening.
    statement.bindLong(4, entity.updateTime)
    statement.bindLong(5, entity.lastAccessTime)
    // A missing error summary binds SQL NULL, so the column stays empty when there is no error to
    // record.
    val _tmpLastErrorSummary: String? = entity.lastErrorSummary
    if (_tmpLastErrorSummary == null) {
      statement.bindNull(6)
    } else {
      statement.bindText(6, _tmpLastErrorSummary)
    }
  }
}
