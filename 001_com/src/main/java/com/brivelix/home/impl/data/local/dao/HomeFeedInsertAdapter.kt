/*
 * Writes HomeFeedEntity rows into the home_feed table. Room calls createQuery for the INSERT OR
 * REPLACE text and then bind to fill its fourteen placeholders from one entity. The rows written
 * here are read back by HomeFeedPagingSource, which maps the same fourteen columns.
 */
package com.brivelix.home.impl.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

import com.brivelix.home.impl.data.local.entity.HomeFeedEntity

class HomeFeedInsertAdapter : EntityInsertAdapter<HomeFeedEntity>() {
  /**
   * Unlike the other home tables written in this package, home_feed has no last_access_time
   * column. Its row ends with update_time at placeholder 14.
   */
  protected override fun createQuery(): String =
      "INSERT OR REPLACE INTO `home_feed` (`cache_key`,`tab_key`,`tab_id`,`item_id`,`title`,`subtitle`,`image_url`,`cover_width`,`cover_height`,`content_type`,`recommend_display_type`,`recommend_items_json`,`sort_index`,`update_time`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: HomeFeedEntity) {
    statement.bindText(1, entity.cacheKey)
    statement.bindText(2, entity.tabKey)
    statement.bindLong(3, entity.tabId.toLong())
    statement.bindText(4, entity.itemId)
    statement.bindText(5, entity.title)
    statement.bindText(6, entity.subtitle)
    // Image URL, cover width and height, recommend display type and the recommend items JSON are
    // optional. Each binds SQL NULL when absent, so the reader can turn it back into null.
    val _tmpImageUrl: String? = entity.imageUrl
    if (_tmpImageUrl == null) {
      statement.bindNull(7)
    } else {
      statement.bindText(7, _tmpImageUrl)
    }
    val _tmpCoverWidth: Int? = entity.coverWidth
    if (_tmpCoverWidth == null) {
      statement.bindNull(8)
    } else {
      statement.bindLong(8, _tmpCoverWidth.toLong())
    }
    val _tmpCoverHeight: Int? = entity.coverHeight
    if (_tmpCoverHeight == null) {
      statement.bindNull(9)
    } else {
      statement.bindLong(9, _tmpCoverHeight.toLong())
    }
    // content_type is required and always bound as a number. A nullable Int is widened only after
    // its null check, since toLong needs a non-null value.
    statement.bindLong(10, entity.contentType.toLong())
    val _tmpRecommendDisplayType: Int? = entity.recommendDisplayType
    if (_tmpRecommendDisplayType == null) {
      statement.bindNull(11)
    } else {
      statement.bindLong(11, _tmpRecommendDisplayType.toLong())
    }
    val _tmpRecommendItemsJson: String? = entity.recommendItemsJson
    if (_tmpRecommendItemsJson == null) {
      statement.bindNull(12)
    } else {
      statement.bindText(12, _tmpRecommendItemsJson)
    }
    statement.bindLong(13, entity.sortIndex.toLong())
    statement.bindLong(14, entity.updateTime)
  }
}
