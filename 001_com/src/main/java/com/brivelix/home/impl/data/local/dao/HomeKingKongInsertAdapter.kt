/*
 * Writes HomeKingKongEntity rows into the home_king_kong table. Room takes the INSERT OR REPLACE
 * text from createQuery and calls bind to fill its eleven placeholders from one entity. A
 * conflicting row on a unique or primary key is replaced instead of rejected.
 */
package com.brivelix.home.impl.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

import com.brivelix.home.impl.data.local.entity.HomeKingKongEntity

class HomeKingKongInsertAdapter : EntityInsertAdapter<HomeKingKongEntity>() {
  protected override fun createQuery(): String =
      "INSERT OR REPLACE INTO `home_king_kong` (`cache_key`,`entry_id`,`title`,`icon_url`,`target_url`,`jump_type`,`jump_target`,`token_source`,`sort_index`,`update_time`,`last_access_time`) VALUES (?,?,?,?,?,?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: HomeKingKongEntity) {
    statement.bindText(1, entity.cacheKey)
    // entry_id is placeholder 2, widened from Int to Long. Indices continue in query column order
    // up to last_access_time at 11.
    statement.bindLong(2, entity.entryId.toLong())
    statement.bindText(3, entity.title)
    statement.bindText(4, entity.iconUrl)
    // The target URL, jump type and jump target are optional. Each binds SQL NULL when absent,
    // while title, iconUrl and tokenSource are required and bound directly.
    val _tmpTargetUrl: String? = entity.targetUrl
    if (_tmpTargetUrl == null) {
      statement.bindNull(5)
    } else {
      statement.bindText(5, _tmpTargetUrl)
    }
    val _tmpJumpType: Int? = entity.jumpType
    if (_tmpJumpType == null) {
      statement.bindNull(6)
    } else {
      statement.bindLong(6, _tmpJumpType.toLong())
    }
    val _tmpJumpTarget: String? = entity.jumpTarget
    if (_tmpJumpTarget == null) {
      statement.bindNull(7)
    } else {
      statement.bindText(7, _tmpJumpTarget)
    }
    statement.bindText(8, entity.tokenSource)
    statement.bindLong(9, entity.sortIndex.toLong())
    statement.bindLong(10, entity.updateTime)
    statement.bindLong(11, entity.lastAccessTime)
  }
}
