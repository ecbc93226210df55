/*
 * Writes HomeBannerEntity rows into the home_banner table. Room takes the INSERT OR REPLACE text
 * from createQuery, compiles it, and calls bind to fill its eleven placeholders from one entity
 * before running it.
 */
package com.brivelix.home.impl.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

import com.brivelix.home.impl.data.local.entity.HomeBannerEntity

class HomeBannerInsertAdapter : EntityInsertAdapter<HomeBannerEntity>() {
  /**
   * With OR REPLACE, a row that collides with an existing row on a unique or primary key replaces
   * that row instead of failing the insert.
   */
  protected override fun createQuery(): String =
      "INSERT OR REPLACE INTO `home_banner` (`cache_key`,`banner_id`,`source`,`title`,`image_url`,`target_url`,`jump_type`,`jump_target`,`sort_index`,`update_time`,`last_access_time`) VALUES (?,?,?,?,?,?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: HomeBannerEntity) {
    // Placeholders are numbered from 1 in the column order of the query, so an added column needs
    // a matching index here. Int fields are widened to Long because SQLite integers are bound as
    // 64-bit values.
    statement.bindText(1, entity.cacheKey)
    statement.bindLong(2, entity.bannerId.toLong())
    statement.bindText(3, entity.source)
    statement.bindText(4, entity.title)
    statement.bindText(5, entity.imageUrl)
    val _tmpTargetUrl: String? = entity.targetUrl
    // Absent optional fields bind SQL NULL, so the column is left empty rather than given a
    // placeholder text.
    if (_tmpTargetUrl == null) {
      statement.bindNull(6)
    } else {
      statement.bindText(6, _tmpTargetUrl)
    }
    val _tmpJumpType: Int? = entity.jumpType
    if (_tmpJumpType == null) {
      statement.bindNull(7)
    } else {
      statement.bindLong(7, _tmpJumpType.toLong())
    }
    val _tmpJumpTarget: String? = entity.jumpTarget
    if (_tmpJumpTarget == null) {
      statement.bindNull(8)
    } else {
      statement.bindText(8, _tmpJumpTarget)
    }
    statement.bindLong(9, entity.sortIndex.toLong())
    statement.bindLong(10, entity.updateTime)
    statement.bindLong(11, entity.lastAccessTime)
  }
}
