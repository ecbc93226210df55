/*
 * Writes HomeFeedRemoteKeyEntity rows into the home_feed_remote_key table. These rows record the
 * next page number, an optional fill offset and whether the end of pagination was reached. Room
 * calls createQuery and then bind to fill the seven placeholders.
 */
package com.brivelix.home.impl.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

import com.brivelix.home.impl.data.local.entity.HomeFeedRemoteKeyEntity

class HomeFeedRemoteKeyInsertAdapter : EntityInsertAdapter<HomeFeedRemoteKeyEntity>() {
  protected override fun createQuery(): String =
      "INSERT OR REPLACE INTO `home_feed_remote_key` (`cache_key`,`tab_key`,`tab_id`,`next_page_no`,`next_fill_offset`,`end_of_pagination_reached`,`update_time`) VALUES (?,?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: HomeFeedRemoteKeyEntity) {
    statement.bindText(1, entity.cacheKey)
    statement.bindText(2, entity.tabKey)
    statement.bindLong(3, entity.tabId.toLong())
    statement.bindLong(4, entity.nextPageNo.toLong())
    // A missing fill offset is stored as SQL NULL, not as 0, so "no offset" stays distinct from
    // offset zero.
    val _tmpNextFillOffset: Int? = entity.nextFillOffset
    if (_tmpNextFillOffset == null) {
      statement.bindNull(5)
    } else {
      statement.bindLong(5, _tmpNextFillOffset.toLong())
    }
    // SQLite has no boolean type, so the flag is stored as an integer: true binds 1 and false
    // binds 0.
    val _tmp: Int = if (entity.endOfPaginationReached) 1 else 0
    statement.bindLong(6, _tmp.toLong())
    statement.bindLong(7, entity.updateTime)
  }
}
