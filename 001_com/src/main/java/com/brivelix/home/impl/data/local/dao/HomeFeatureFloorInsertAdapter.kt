/*
 * Writes HomeFeatureFloorEntity rows into the home_feature_floor table. Each row is one entry
 * within a floor, keyed by floor_no and entry_no, and carries the floor's own title and background
 * alongside the entry's fields. Room takes the INSERT OR REPLACE text from createQuery and then
 * calls bind to fill its seventeen placeholders from one entity.
 */
package com.brivelix.home.impl.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

import com.brivelix.home.impl.data.local.entity.HomeFeatureFloorEntity

class HomeFeatureFloorInsertAdapter : EntityInsertAdapter<HomeFeatureFloorEntity>() {
  /**
   * OR REPLACE makes an insert that conflicts on a unique or primary key overwrite the stored row.
   * Rewriting the same floor and entry therefore refreshes it rather than raising a constraint
   * error.
   */
  protected override fun createQuery(): String =
      "INSERT OR REPLACE INTO `home_feature_floor` (`cache_key`,`floor_no`,`entry_no`,`entry_id`,`floor_title`,`floor_background_url`,`title`,`subtitle`,`icon_url`,`entry_background_url`,`target_url`,`jump_type`,`jump_target`,`token_source`,`sort_index`,`update_time`,`last_access_time`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: HomeFeatureFloorEntity) {
    // Bind indices follow the column list above, starting at 1. For example, floor_no is column 2
    // and takes entity.floorNo widened to Long.
    statement.bindText(1, entity.cacheKey)
    statement.bindLong(2, entity.floorNo.toLong())
    statement.bindLong(3, entity.entryNo.toLong())
    statement.bindLong(4, entity.entryId.toLong())
    // Each nullable field is checked and bound as SQL NULL when missing. Non-null fields such as
    // title, iconUrl and tokenSource are bound directly without a check.
    val _tmpFloorTitle: String? = entity.floorTitle
    if (_tmpFloorTitle == null) {
      statement.bindNull(5)
    } else {
      statement.bindText(5, _tmpFloorTitle)
    }
    val _tmpFloorBackgroundUrl: String? = entity.floorBackgroundUrl
    if (_tmpFloorBackgroundUrl == null) {
      statement.bindNull(6)
    } else {
      statement.bindText(6, _tmpFloorBackgroundUrl)
    }
    statement.bindText(7, entity.title)
    val _tmpSubtitle: String? = entity.subtitle
    if (_tmpSubtitle == null) {
      statement.bindNull(8)
    } else {
      statement.bindText(8, _tmpSubtitle)
    }
    statement.bindText(9, entity.iconUrl)
    val _tmpEntryBackgroundUrl: String? = entity.entryBackgroundUrl
    if (_tmpEntryBackgroundUrl == null) {
      statement.bindNull(10)
    } else {
      statement.bindText(10, _tmpEntryBackgroundUrl)
    }
    val _tmpTargetUrl: String? = entity.targetUrl
    if (_tmpTargetUrl == null) {
      statement.bindNull(11)
    } else {
      statement.bindText(11, _tmpTargetUrl)
    }
    val _tmpJumpType: Int? = entity.jumpType
    if (_tmpJumpType == null) {
      statement.bindNull(12)
    } else {
      statement.bindLong(12, _tmpJumpType.toLong())
    }
    val _tmpJumpTarget: String? = entity.jumpTarget
    if (_tmpJumpTarget == null) {
      statement.bindNull(13)
    } else {
      statement.bindText(13, _tmpJumpTarget)
    }
    statement.bindText(14, entity.tokenSource)
    // sort_index and the two timestamps occupy the last three placeholders, 15 to 17, matching the
    // last three columns of the query.
    statement.bindLong(15, entity.sortIndex.toLong())
    statement.bindLong(16, entity.updateTime)
    statement.bindLong(17, entity.lastAccessTime)
  }
}
