/*
 * Writes HomeTabEntity rows into the home_tab table. Room calls createQuery for the INSERT OR
 * REPLACE text and then bind to fill the eight placeholders from one entity.
 */
package com.brivelix.home.impl.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

import com.brivelix.home.impl.data.local.entity.HomeTabEntity

class HomeTabInsertAdapter : EntityInsertAdapter<HomeTabEntity>() {
  protected override fun createQuery(): String =
      "INSERT OR REPLACE INTO `home_tab` (`cache_key`,`tab_key`,`tab_id`,`name`,`is_product`,`sort_index`,`update_time`,`last_access_time`) VALUES (?,?,?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: HomeTabEntity) {
    statement.bindText(1, entity.cacheKey)
    statement.bindText(2, entity.tabKey)
    // tab_id is an Int widened to Long, since SQLite binds integers as 64-bit values.
    statement.bindLong(3, entity.tabId.toLong())
    statement.bindText(4, entity.name)
    // isProduct is stored as an integer because SQLite has no boolean type. For example, a product
    // tab binds 1 into is_product and any other tab binds 0.
    val _tmp: Int = if (entity.isProduct) 1 else 0
    statement.bindLong(5, _tmp.toLong())
    statement.bindLong(6, entity.sortIndex.toLong())
    statement.bindLong(7, entity.updateTime)
    statement.bindLong(8, entity.lastAccessTime)
  }
}
