/*
 * Serves pages of HomeFeedEntity rows from Room to Paging. LimitOffsetPagingSource builds a query
 * with LIMIT and OFFSET for each page and hands it to convertRows. convertRows runs that query on
 * the database held by the dao and maps every result row into an entity.
 */
package com.brivelix.home.impl.data.local.dao

import androidx.room.RoomDatabase
import androidx.room.RoomRawQuery
import androidx.room.paging.LimitOffsetPagingSource
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.brivelix.home.impl.data.local.entity.HomeFeedEntity

class HomeFeedPagingSource(
  query: RoomRawQuery,
  private val dao: HomeDao_Impl,
  db: RoomDatabase,
  vararg tables: String,
) : LimitOffsetPagingSource<HomeFeedEntity>(query, db, *tables) {
  /**
   * The rows come from limitOffsetQuery, which already carries the page's limit and offset. The
   * flags passed to performSuspending ask for a read-only connection outside a transaction.
   */
  suspend override fun convertRows(limitOffsetQuery: RoomRawQuery, itemCount: Int): List<HomeFeedEntity> {
    val sql: String = limitOffsetQuery.sql
    return performSuspending(dao.__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(sql)
      // The query's arguments are bound onto the prepared statement before any row is stepped, so
      // placeholders in the SQL are filled when execution starts.
      limitOffsetQuery.getBindingFunction().invoke(_stmt)
      try {
        // Each column position is looked up once, before the loop, and then reused for every row.
        // getColumnIndexOrThrow throws if a column is missing, so the paged query must select all
        // fourteen columns by these names.
        val _columnIndexOfCacheKey: Int = getColumnIndexOrThrow(_stmt, "cache_key")
        val _columnIndexOfTabKey: Int = getColumnIndexOrThrow(_stmt, "tab_key")
        val _columnIndexOfTabId: Int = getColumnIndexOrThrow(_stmt, "tab_id")
        val _columnIndexOfItemId: Int = getColumnIndexOrThrow(_stmt, "item_id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfSubtitle: Int = getColumnIndexOrThrow(_stmt, "subtitle")
        val _columnIndexOfImageUrl: Int = getColumnIndexOrThrow(_stmt, "image_url")
        val _columnIndexOfCoverWidth: Int = getColumnIndexOrThrow(_stmt, "cover_width")
        val _columnIndexOfCoverHeight: Int = getColumnIndexOrThrow(_stmt, "cover_height")
        val _columnIndexOfContentType: Int = getColumnIndexOrThrow(_stmt, "content_type")
        val _columnIndexOfRecommendDisplayType: Int = getColumnIndexOrThrow(_stmt,
            "recommend_display_type")
        val _columnIndexOfRecommendItemsJson: Int = getColumnIndexOrThrow(_stmt,
            "recommend_items_json")
        val _columnIndexOfSortIndex: Int = getColumnIndexOrThrow(_stmt, "sort_index")
        val _columnIndexOfUpdateTime: Int = getColumnIndexOrThrow(_stmt, "update_time")
        val _result: MutableList<HomeFeedEntity> = mutableListOf()
        // step advances one row at a time and returns false after the last one. An empty page
        // therefore yields an empty list rather than an error.
        while (_stmt.step()) {
          val _item: HomeFeedEntity
          val _tmpCacheKey: String = _stmt.getText(_columnIndexOfCacheKey)
          val _tmpTabKey: String = _stmt.getText(_columnIndexOfTabKey)
          val _tmpTabId: Long = _stmt.getLong(_columnIndexOfTabId)
          val _tmpItemId: String = _stmt.getText(_columnIndexOfItemId)
          val _tmpTitle: String = _stmt.getText(_columnIndexOfTitle)
          val _tmpSubtitle: String = _stmt.getText(_columnIndexOfSubtitle)
          // Nullable columns are tested with isNull first, so a stored NULL becomes Kotlin null
          // instead of an empty text or a zero.
          val _tmpImageUrl: String?
          if (_stmt.isNull(_columnIndexOfImageUrl)) {
            _tmpImageUrl = null
          } else {
            _tmpImageUrl = _stmt.getText(_columnIndexOfImageUrl)
          }
          val _tmpCoverWidth: Int?
          if (_stmt.isNull(_columnIndexOfCoverWidth)) {
            _tmpCoverWidth = null
          } else {
            // SQLite returns integers as Long, and toInt keeps only the low 32 bits. Stored
            // widths, heights and other Int fields are expected to fit in an Int.
            _tmpCoverWidth = _stmt.getLong(_columnIndexOfCoverWidth).toInt()
          }
          val _tmpCoverHeight: Int?
          if (_stmt.isNull(_columnIndexOfCoverHeight)) {
            _tmpCoverHeight = null
          } else {
            _tmpCoverHeight = _stmt.getLong(_columnIndexOfCoverHeight).toInt()
          }
          val _tmpContentType: Int = _stmt.getLong(_columnIndexOfContentType).toInt()
          val _tmpRecommendDisplayType: Int?
          if (_stmt.isNull(_columnIndexOfRecommendDisplayType)) {
            _tmpRecommendDisplayType = null
          } else {
            _tmpRecommendDisplayType = _stmt.getLong(_columnIndexOfRecommendDisplayType).toInt()
          }
          val _tmpRecommendItemsJson: String?
          if (_stmt.isNull(_columnIndexOfRecommendItemsJson)) {
            _tmpRecommendItemsJson = null
          } else {
            _tmpRecommendItemsJson = _stmt.getText(_columnIndexOfRecommendItemsJson)
          }
          val _tmpSortIndex: Int = _stmt.getLong(_columnIndexOfSortIndex).toInt()
          val _tmpUpdateTime: Long = _stmt.getLong(_columnIndexOfUpdateTime)
          // Arguments are passed by position, in the same order as the columns of the home_feed
          // insert. Reordering either side would mix fields up without a compile error when two
          // neighbouring fields have the same type.
          _item = HomeFeedEntity(_tmpCacheKey,_tmpTabKey,_tmpTabId,_tmpItemId,_tmpTitle,_tmpSubtitle,_tmpImageUrl,_tmpCoverWidth,_tmpCoverHeight,_tmpContentType,_tmpRecommendDisplayType,_tmpRecommendItemsJson,_tmpSortIndex,_tmpUpdateTime)
          _result.add(_item)
        }
        _result
      } finally {
        // The statement is closed in finally, so it is released even when a lookup or read inside
        // the try throws.
        _stmt.close()
      }
    }
  }
}
