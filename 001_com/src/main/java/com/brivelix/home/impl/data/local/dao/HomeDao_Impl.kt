/*
 * Reads and writes the home-screen cache tables (banners, king-kong entries, feature floors, tabs,
 * feed rows, feed remote keys and sync metadata), each scoped by cache_key, through the one
 * RoomDatabase it is given. Single inserts, deletes and the access-time update run on a writable
 * connection inside a transaction; the replace, append, clear and expiry methods run HomeDao's
 * default bodies inside one transaction so their steps commit together. The observe methods return
 * Flows that requery when their table changes, the feed comes out as a PagingSource, and lookups
 * and counts use read-only connections.
 */
package com.brivelix.home.impl.data.local.dao

import androidx.paging.PagingSource
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomRawQuery
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.brivelix.home.impl.data.local.entity.HomeBannerEntity
import com.brivelix.home.impl.data.local.entity.HomeFeatureFloorEntity
import com.brivelix.home.impl.data.local.entity.HomeFeedEntity
import com.brivelix.home.impl.data.local.entity.HomeFeedRemoteKeyEntity
import com.brivelix.home.impl.data.local.entity.HomeKingKongEntity
import com.brivelix.home.impl.data.local.entity.HomeSyncMetaEntity
import com.brivelix.home.impl.data.local.entity.HomeTabEntity
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Room-generated style implementation of HomeDao: inserts go through the Home*InsertAdapter
 * classes, the feed pages through HomeFeedPagingSource, which reads __db.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
class HomeDao_Impl(
  __db: RoomDatabase,
) : HomeDao {
  /**
   * Assigned in init from the same-named constructor parameter; every statement, flow and
   * transaction in this class goes through this database.
   */
  internal val __db: RoomDatabase

  /**
   * One insert adapter per entity type, created with the DAO and reused by every call; the list
   * overloads insert each element on the connection they are given.
   */
  private val __insertAdapterOfHomeBannerEntity: EntityInsertAdapter<HomeBannerEntity> = HomeBannerInsertAdapter()

  private val __insertAdapterOfHomeKingKongEntity: EntityInsertAdapter<HomeKingKongEntity> = HomeKingKongInsertAdapter()

  private val __insertAdapterOfHomeFeatureFloorEntity: EntityInsertAdapter<HomeFeatureFloorEntity> = HomeFeatureFloorInsertAdapter()

  private val __insertAdapterOfHomeTabEntity: EntityInsertAdapter<HomeTabEntity> = HomeTabInsertAdapter()

  private val __insertAdapterOfHomeFeedEntity: EntityInsertAdapter<HomeFeedEntity> = HomeFeedInsertAdapter()

  private val __insertAdapterOfHomeSyncMetaEntity: EntityInsertAdapter<HomeSyncMetaEntity> = HomeSyncMetaInsertAdapter()

  private val __insertAdapterOfHomeFeedRemoteKeyEntity: EntityInsertAdapter<HomeFeedRemoteKeyEntity> = HomeFeedRemoteKeyInsertAdapter()
  /**
   * The property has no initializer, so it is set here before any method can use it.
   */
  init {
    this.__db = __db
  }

  /**
   * performSuspending with isReadOnly false and inTransaction true puts the whole list in one
   * transaction: if the third of three banners fails to insert, the first two are rolled back too.
   * An empty list opens a transaction that writes nothing.
   */
  public override suspend fun insertBanners(banners: List<HomeBannerEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfHomeBannerEntity.insert(_connection, banners)
  }

  /**
   * Same all-or-nothing insert for king-kong entries.
   */
  public override suspend fun insertKingKongs(entries: List<HomeKingKongEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfHomeKingKongEntity.insert(_connection, entries)
  }

  /**
   * Same all-or-nothing insert for feature floors, which are stored one row per entry, as the
   * floor_no and entry_no columns read back below show.
   */
  public override suspend fun insertFeatureFloors(entries: List<HomeFeatureFloorEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfHomeFeatureFloorEntity.insert(_connection, entries)
  }

  /**
   * Same all-or-nothing insert for tabs.
   */
  public override suspend fun insertTabs(tabs: List<HomeTabEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfHomeTabEntity.insert(_connection, tabs)
  }

  /**
   * Same all-or-nothing insert for feed rows, which are read back through the paging source built
   * in observeFeed.
   */
  public override suspend fun insertFeed(items: List<HomeFeedEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfHomeFeedEntity.insert(_connection, items)
  }

  /**
   * Inserts one sync-metadata row; getSyncMeta reads it back by cache_key, section and sub_key.
   */
  public override suspend fun insertSyncMeta(meta: HomeSyncMetaEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfHomeSyncMetaEntity.insert(_connection, meta)
  }

  /**
   * Inserts one remote-key row, the per-tab page number, fill offset and end flag read back by
   * getFeedRemoteKey.
   */
  public override suspend fun insertFeedRemoteKey(key: HomeFeedRemoteKeyEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfHomeFeedRemoteKeyEntity.insert(_connection, key)
  }

  /**
   * Runs HomeDao's default replaceHomeOperation inside one transaction: whatever deletes and
   * inserts that body performs either all commit or, if one throws, all roll back, and flows on
   * the touched tables only see the committed result.
   */
  public override suspend fun replaceHomeOperation(cacheKey: String,
      banners: List<HomeBannerEntity>,
      kingKongs: List<HomeKingKongEntity>,
      featureFloors: List<HomeFeatureFloorEntity>,
      meta: HomeSyncMetaEntity): Unit = performInTransactionSuspending(__db) {
    super@HomeDao_Impl.replaceHomeOperation(cacheKey, banners, kingKongs, featureFloors, meta)
  }

  /**
   * Same transaction wrapper for replacing tabs together with their sync metadata.
   */
  public override suspend fun replaceTabs(cacheKey: String,
      tabs: List<HomeTabEntity>,
      meta: HomeSyncMetaEntity): Unit = performInTransactionSuspending(__db) {
    super@HomeDao_Impl.replaceTabs(cacheKey, tabs, meta)
  }

  /**
   * Replaces one tab's feed page, remote key and metadata in one transaction, so after a failure
   * the stored page and the stored key cannot disagree.
   */
  public override suspend fun replaceFeedPage(cacheKey: String,
      tabKey: String,
      items: List<HomeFeedEntity>,
      key: HomeFeedRemoteKeyEntity,
      meta: HomeSyncMetaEntity): Unit = performInTransactionSuspending(__db) {
    super@HomeDao_Impl.replaceFeedPage(cacheKey, tabKey, items, key, meta)
  }

  /**
   * Same transaction wrapper for replacing banners together with their metadata.
   */
  public override suspend fun replaceBanners(cacheKey: String,
      banners: List<HomeBannerEntity>,
      meta: HomeSyncMetaEntity): Unit = performInTransactionSuspending(__db) {
    super@HomeDao_Impl.replaceBanners(cacheKey, banners, meta)
  }

  /**
   * Appending a page, moving the remote key and updating the metadata commit together or not at
   * all.
   */
  public override suspend fun appendFeedPage(items: List<HomeFeedEntity>,
      key: HomeFeedRemoteKeyEntity,
      meta: HomeSyncMetaEntity): Unit = performInTransactionSuspending(__db) {
    super@HomeDao_Impl.appendFeedPage(items, key, meta)
  }

  /**
   * Clears one cache key through the default body inside a single transaction.
   */
  public override suspend fun clearCacheForKey(cacheKey: String): Unit = performInTransactionSuspending(__db) {
    super@HomeDao_Impl.clearCacheForKey(cacheKey)
  }

  /**
   * Runs the default expiry body for expireBefore inside one transaction.
   */
  public override suspend fun deleteExpiredCache(expireBefore: Long): Unit = performInTransactionSuspending(__db) {
    super@HomeDao_Impl.deleteExpiredCache(expireBefore)
  }

  /**
   * createFlow with inTransaction false watches home_banner: the block runs once at collection and
   * again after each committed change to that table, under any cache key, so a write under another
   * key also emits a new, possibly identical, list.
   */
  public override fun observeBanners(cacheKey: String): Flow<List<HomeBannerEntity>> {
    // Rows come ordered by sort_index ascending; rows with equal sort_index have no defined order.
    val _sql: String = "SELECT * FROM home_banner WHERE cache_key = ? ORDER BY sort_index ASC"
    return createFlow(__db, false, arrayOf("home_banner")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // A statement is prepared per run and closed in finally, even when a read throws.
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, cacheKey)
        // Columns are located by name, so the SELECT * column order does not matter, but a missing
        // column throws here before any row is read.
        val _columnIndexOfCacheKey: Int = getColumnIndexOrThrow(_stmt, "cache_key")
        val _columnIndexOfBannerId: Int = getColumnIndexOrThrow(_stmt, "banner_id")
        val _columnIndexOfSource: Int = getColumnIndexOrThrow(_stmt, "source")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfImageUrl: Int = getColumnIndexOrThrow(_stmt, "image_url")
        val _columnIndexOfTargetUrl: Int = getColumnIndexOrThrow(_stmt, "target_url")
        val _columnIndexOfJumpType: Int = getColumnIndexOrThrow(_stmt, "jump_type")
        val _columnIndexOfJumpTarget: Int = getColumnIndexOrThrow(_stmt, "jump_target")
        val _columnIndexOfSortIndex: Int = getColumnIndexOrThrow(_stmt, "sort_index")
        val _columnIndexOfUpdateTime: Int = getColumnIndexOrThrow(_stmt, "update_time")
        val _columnIndexOfLastAccessTime: Int = getColumnIndexOrThrow(_stmt, "last_access_time")
        val _result: MutableList<HomeBannerEntity> = mutableListOf()
        // step advances one row per call and returns false after the last, so no match yields an
        // empty list, never null.
        while (_stmt.step()) {
          val _item: HomeBannerEntity
          val _tmpCacheKey: String
          _tmpCacheKey = _stmt.getText(_columnIndexOfCacheKey)
          val _tmpBannerId: Long
          _tmpBannerId = _stmt.getLong(_columnIndexOfBannerId)
          val _tmpSource: String
          _tmpSource = _stmt.getText(_columnIndexOfSource)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpImageUrl: String
          _tmpImageUrl = _stmt.getText(_columnIndexOfImageUrl)
          // Nullable columns are tested with isNull first so SQL NULL becomes Kotlin null; columns
          // read without the test map to non-null fields.
          val _tmpTargetUrl: String?
          if (_stmt.isNull(_columnIndexOfTargetUrl)) {
            _tmpTargetUrl = null
          } else {
            _tmpTargetUrl = _stmt.getText(_columnIndexOfTargetUrl)
          }
          val _tmpJumpType: Int?
          if (_stmt.isNull(_columnIndexOfJumpType)) {
            _tmpJumpType = null
          } else {
            // SQLite integers come back as Long and are narrowed with toInt for Int fields.
            _tmpJumpType = _stmt.getLong(_columnIndexOfJumpType).toInt()
          }
          val _tmpJumpTarget: String?
          if (_stmt.isNull(_columnIndexOfJumpTarget)) {
            _tmpJumpTarget = null
          } else {
            _tmpJumpTarget = _stmt.getText(_columnIndexOfJumpTarget)
          }
          val _tmpSortIndex: Int
          _tmpSortIndex = _stmt.getLong(_columnIndexOfSortIndex).toInt()
          val _tmpUpdateTime: Long
          _tmpUpdateTime = _stmt.getLong(_columnIndexOfUpdateTime)
          val _tmpLastAccessTime: Long
          _tmpLastAccessTime = _stmt.getLong(_columnIndexOfLastAccessTime)
          // Arguments are positional and must follow HomeBannerEntity's constructor order; two
          // swapped String fields would still compile.
          _item = HomeBannerEntity(_tmpCacheKey,_tmpBannerId,_tmpSource,_tmpTitle,_tmpImageUrl,_tmpTargetUrl,_tmpJumpType,_tmpJumpTarget,_tmpSortIndex,_tmpUpdateTime,_tmpLastAccessTime)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same requery-on-change list for home_king_kong under one cache key, ordered by sort_index.
   */
  public override fun observeKingKongs(cacheKey: String): Flow<List<HomeKingKongEntity>> {
    val _sql: String = "SELECT * FROM home_king_kong WHERE cache_key = ? ORDER BY sort_index ASC"
    return createFlow(__db, false, arrayOf("home_king_kong")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, cacheKey)
        val _columnIndexOfCacheKey: Int = getColumnIndexOrThrow(_stmt, "cache_key")
        val _columnIndexOfEntryId: Int = getColumnIndexOrThrow(_stmt, "entry_id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfIconUrl: Int = getColumnIndexOrThrow(_stmt, "icon_url")
        val _columnIndexOfTargetUrl: Int = getColumnIndexOrThrow(_stmt, "target_url")
        val _columnIndexOfJumpType: Int = getColumnIndexOrThrow(_stmt, "jump_type")
        val _columnIndexOfJumpTarget: Int = getColumnIndexOrThrow(_stmt, "jump_target")
        // token_source is read as non-null text, unlike target_url, jump_type and jump_target,
        // which may be NULL as in banners.
        val _columnIndexOfTokenSource: Int = getColumnIndexOrThrow(_stmt, "token_source")
        val _columnIndexOfSortIndex: Int = getColumnIndexOrThrow(_stmt, "sort_index")
        val _columnIndexOfUpdateTime: Int = getColumnIndexOrThrow(_stmt, "update_time")
        val _columnIndexOfLastAccessTime: Int = getColumnIndexOrThrow(_stmt, "last_access_time")
        val _result: MutableList<HomeKingKongEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: HomeKingKongEntity
          val _tmpCacheKey: String
          _tmpCacheKey = _stmt.getText(_columnIndexOfCacheKey)
          val _tmpEntryId: Long
          _tmpEntryId = _stmt.getLong(_columnIndexOfEntryId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpIconUrl: String
          _tmpIconUrl = _stmt.getText(_columnIndexOfIconUrl)
          val _tmpTargetUrl: String?
          if (_stmt.isNull(_columnIndexOfTargetUrl)) {
            _tmpTargetUrl = null
          } else {
            _tmpTargetUrl = _stmt.getText(_columnIndexOfTargetUrl)
          }
          val _tmpJumpType: Int?
          if (_stmt.isNull(_columnIndexOfJumpType)) {
            _tmpJumpType = null
          } else {
            _tmpJumpType = _stmt.getLong(_columnIndexOfJumpType).toInt()
          }
          val _tmpJumpTarget: String?
          if (_stmt.isNull(_columnIndexOfJumpTarget)) {
            _tmpJumpTarget = null
          } else {
            _tmpJumpTarget = _stmt.getText(_columnIndexOfJumpTarget)
          }
          val _tmpTokenSource: String
          _tmpTokenSource = _stmt.getText(_columnIndexOfTokenSource)
          val _tmpSortIndex: Int
          _tmpSortIndex = _stmt.getLong(_columnIndexOfSortIndex).toInt()
          val _tmpUpdateTime: Long
          _tmpUpdateTime = _stmt.getLong(_columnIndexOfUpdateTime)
          val _tmpLastAccessTime: Long
          _tmpLastAccessTime = _stmt.getLong(_columnIndexOfLastAccessTime)
          _item = HomeKingKongEntity(_tmpCacheKey,_tmpEntryId,_tmpTitle,_tmpIconUrl,_tmpTargetUrl,_tmpJumpType,_tmpJumpTarget,_tmpTokenSource,_tmpSortIndex,_tmpUpdateTime,_tmpLastAccessTime)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same requery-on-change list for home_feature_floor; rows are ordered only by sort_index, so
   * floor_no and entry_no do not affect the order.
   */
  public override fun observeFeatureFloors(cacheKey: String): Flow<List<HomeFeatureFloorEntity>> {
    val _sql: String = "SELECT * FROM home_feature_floor WHERE cache_key = ? ORDER BY sort_index ASC"
    return createFlow(__db, false, arrayOf("home_feature_floor")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, cacheKey)
        val _columnIndexOfCacheKey: Int = getColumnIndexOrThrow(_stmt, "cache_key")
        val _columnIndexOfFloorNo: Int = getColumnIndexOrThrow(_stmt, "floor_no")
        val _columnIndexOfEntryNo: Int = getColumnIndexOrThrow(_stmt, "entry_no")
        val _columnIndexOfEntryId: Int = getColumnIndexOrThrow(_stmt, "entry_id")
        val _columnIndexOfFloorTitle: Int = getColumnIndexOrThrow(_stmt, "floor_title")
        val _columnIndexOfFloorBackgroundUrl: Int = getColumnIndexOrThrow(_stmt, "floor_background_url")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfSubtitle: Int = getColumnIndexOrThrow(_stmt, "subtitle")
        val _columnIndexOfIconUrl: Int = getColumnIndexOrThrow(_stmt, "icon_url")
        val _columnIndexOfEntryBackgroundUrl: Int = getColumnIndexOrThrow(_stmt, "entry_background_url")
        val _columnIndexOfTargetUrl: Int = getColumnIndexOrThrow(_stmt, "target_url")
        val _columnIndexOfJumpType: Int = getColumnIndexOrThrow(_stmt, "jump_type")
        val _columnIndexOfJumpTarget: Int = getColumnIndexOrThrow(_stmt, "jump_target")
        val _columnIndexOfTokenSource: Int = getColumnIndexOrThrow(_stmt, "token_source")
        val _columnIndexOfSortIndex: Int = getColumnIndexOrThrow(_stmt, "sort_index")
        val _columnIndexOfUpdateTime: Int = getColumnIndexOrThrow(_stmt, "update_time")
        val _columnIndexOfLastAccessTime: Int = getColumnIndexOrThrow(_stmt, "last_access_time")
        val _result: MutableList<HomeFeatureFloorEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: HomeFeatureFloorEntity
          val _tmpCacheKey: String
          _tmpCacheKey = _stmt.getText(_columnIndexOfCacheKey)
          val _tmpFloorNo: Int
          // floor_no and entry_no are narrowed from Long to Int like the other integer columns.
          _tmpFloorNo = _stmt.getLong(_columnIndexOfFloorNo).toInt()
          val _tmpEntryNo: Int
          _tmpEntryNo = _stmt.getLong(_columnIndexOfEntryNo).toInt()
          val _tmpEntryId: Long
          _tmpEntryId = _stmt.getLong(_columnIndexOfEntryId)
          // floor_title, floor_background_url, subtitle and entry_background_url may be NULL,
          // whereas title and icon_url are read unconditionally.
          val _tmpFloorTitle: String?
          if (_stmt.isNull(_columnIndexOfFloorTitle)) {
            _tmpFloorTitle = null
          } else {
            _tmpFloorTitle = _stmt.getText(_columnIndexOfFloorTitle)
          }
          val _tmpFloorBackgroundUrl: String?
          if (_stmt.isNull(_columnIndexOfFloorBackgroundUrl)) {
            _tmpFloorBackgroundUrl = null
          } else {
            _tmpFloorBackgroundUrl = _stmt.getText(_columnIndexOfFloorBackgroundUrl)
          }
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpSubtitle: String?
          if (_stmt.isNull(_columnIndexOfSubtitle)) {
            _tmpSubtitle = null
          } else {
            _tmpSubtitle = _stmt.getText(_columnIndexOfSubtitle)
          }
          val _tmpIconUrl: String
          _tmpIconUrl = _stmt.getText(_columnIndexOfIconUrl)
          val _tmpEntryBackgroundUrl: String?
          if (_stmt.isNull(_columnIndexOfEntryBackgroundUrl)) {
            _tmpEntryBackgroundUrl = null
          } else {
            _tmpEntryBackgroundUrl = _stmt.getText(_columnIndexOfEntryBackgroundUrl)
          }
          val _tmpTargetUrl: String?
          if (_stmt.isNull(_columnIndexOfTargetUrl)) {
            _tmpTargetUrl = null
          } else {
            _tmpTargetUrl = _stmt.getText(_columnIndexOfTargetUrl)
          }
          val _tmpJumpType: Int?
          if (_stmt.isNull(_columnIndexOfJumpType)) {
            _tmpJumpType = null
          } else {
            _tmpJumpType = _stmt.getLong(_columnIndexOfJumpType).toInt()
          }
          val _tmpJumpTarget: String?
          if (_stmt.isNull(_columnIndexOfJumpTarget)) {
            _tmpJumpTarget = null
          } else {
            _tmpJumpTarget = _stmt.getText(_columnIndexOfJumpTarget)
          }
          val _tmpTokenSource: String
          _tmpTokenSource = _stmt.getText(_columnIndexOfTokenSource)
          val _tmpSortIndex: Int
          _tmpSortIndex = _stmt.getLong(_columnIndexOfSortIndex).toInt()
          val _tmpUpdateTime: Long
          _tmpUpdateTime = _stmt.getLong(_columnIndexOfUpdateTime)
          val _tmpLastAccessTime: Long
          _tmpLastAccessTime = _stmt.getLong(_columnIndexOfLastAccessTime)
          // Seventeen positional arguments in HomeFeatureFloorEntity's constructor order.
          _item = HomeFeatureFloorEntity(_tmpCacheKey,_tmpFloorNo,_tmpEntryNo,_tmpEntryId,_tmpFloorTitle,_tmpFloorBackgroundUrl,_tmpTitle,_tmpSubtitle,_tmpIconUrl,_tmpEntryBackgroundUrl,_tmpTargetUrl,_tmpJumpType,_tmpJumpTarget,_tmpTokenSource,_tmpSortIndex,_tmpUpdateTime,_tmpLastAccessTime)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same requery-on-change list for home_tab under one cache key, ordered by sort_index.
   */
  public override fun observeTabs(cacheKey: String): Flow<List<HomeTabEntity>> {
    val _sql: String = "SELECT * FROM home_tab WHERE cache_key = ? ORDER BY sort_index ASC"
    return createFlow(__db, false, arrayOf("home_tab")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, cacheKey)
        val _columnIndexOfCacheKey: Int = getColumnIndexOrThrow(_stmt, "cache_key")
        val _columnIndexOfTabKey: Int = getColumnIndexOrThrow(_stmt, "tab_key")
        val _columnIndexOfTabId: Int = getColumnIndexOrThrow(_stmt, "tab_id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfIsProduct: Int = getColumnIndexOrThrow(_stmt, "is_product")
        val _columnIndexOfSortIndex: Int = getColumnIndexOrThrow(_stmt, "sort_index")
        val _columnIndexOfUpdateTime: Int = getColumnIndexOrThrow(_stmt, "update_time")
        val _columnIndexOfLastAccessTime: Int = getColumnIndexOrThrow(_stmt, "last_access_time")
        val _result: MutableList<HomeTabEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: HomeTabEntity
          val _tmpCacheKey: String
          _tmpCacheKey = _stmt.getText(_columnIndexOfCacheKey)
          val _tmpTabKey: String
          _tmpTabKey = _stmt.getText(_columnIndexOfTabKey)
          val _tmpTabId: Long
          _tmpTabId = _stmt.getLong(_columnIndexOfTabId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpIsProduct: Boolean
          val _tmp_isProduct: Int
          // SQLite has no boolean type, so is_product is an integer: any non-zero value reads as
          // true, meaning 1 and 2 are true and only 0 is false.
          _tmp_isProduct = _stmt.getLong(_columnIndexOfIsProduct).toInt()
          _tmpIsProduct = _tmp_isProduct != 0
          val _tmpSortIndex: Int
          _tmpSortIndex = _stmt.getLong(_columnIndexOfSortIndex).toInt()
          val _tmpUpdateTime: Long
          _tmpUpdateTime = _stmt.getLong(_columnIndexOfUpdateTime)
          val _tmpLastAccessTime: Long
          _tmpLastAccessTime = _stmt.getLong(_columnIndexOfLastAccessTime)
          // Eight positional arguments in HomeTabEntity's order; tab_id is kept as a full Long.
          _item = HomeTabEntity(_tmpCacheKey,_tmpTabKey,_tmpTabId,_tmpName,_tmpIsProduct,_tmpSortIndex,_tmpUpdateTime,_tmpLastAccessTime)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns a PagingSource instead of a list; the SQL and its binder are wrapped in a
   * RoomRawQuery, so the same two keys are bound each time the query is prepared.
   */
  public override fun observeFeed(cacheKey: String, tabKey: String): PagingSource<Int, HomeFeedEntity> {
    val _sql: String = "SELECT * FROM home_feed WHERE cache_key = ? AND tab_key = ? ORDER BY sort_index ASC"
    val _rawQuery: RoomRawQuery = RoomRawQuery(_sql) { _stmt ->
      var _argIndex: Int = 1
      // cacheKey goes to the first placeholder and tabKey to the second, matching their order in
      // the WHERE clause.
      _stmt.bindText(_argIndex, cacheKey)
      _argIndex = 2
      _stmt.bindText(_argIndex, tabKey)
    }
    // The query, this DAO, the database and the home_feed table name are handed to
    // HomeFeedPagingSource together.
    return HomeFeedPagingSource(_rawQuery, this, __db, "home_feed")
  }

  /**
   * Read-only connection without a transaction; the row is keyed by all three strings, and null
   * comes back when none matches.
   */
  public override suspend fun getSyncMeta(cacheKey: String,
      section: String,
      subKey: String): HomeSyncMetaEntity? {
    // section and sub_key narrow one cache key's metadata to a single entry.
    val _sql: String = "SELECT * FROM home_sync_meta WHERE cache_key = ? AND section = ? AND sub_key = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, cacheKey)
        _argIndex = 2
        _stmt.bindText(_argIndex, section)
        _argIndex = 3
        _stmt.bindText(_argIndex, subKey)
        val _columnIndexOfCacheKey: Int = getColumnIndexOrThrow(_stmt, "cache_key")
        val _columnIndexOfSection: Int = getColumnIndexOrThrow(_stmt, "section")
        val _columnIndexOfSubKey: Int = getColumnIndexOrThrow(_stmt, "sub_key")
        val _columnIndexOfUpdateTime: Int = getColumnIndexOrThrow(_stmt, "update_time")
        val _columnIndexOfLastAccessTime: Int = getColumnIndexOrThrow(_stmt, "last_access_time")
        val _columnIndexOfLastErrorSummary: Int = getColumnIndexOrThrow(_stmt, "last_error_summary")
        // Only the first row is read; LIMIT 1 keeps the statement from producing more.
        val _result: HomeSyncMetaEntity?
        if (_stmt.step()) {
          val _item: HomeSyncMetaEntity
          val _tmpCacheKey: String
          _tmpCacheKey = _stmt.getText(_columnIndexOfCacheKey)
          val _tmpSection: String
          _tmpSection = _stmt.getText(_columnIndexOfSection)
          val _tmpSubKey: String
          _tmpSubKey = _stmt.getText(_columnIndexOfSubKey)
          val _tmpUpdateTime: Long
          _tmpUpdateTime = _stmt.getLong(_columnIndexOfUpdateTime)
          val _tmpLastAccessTime: Long
          _tmpLastAccessTime = _stmt.getLong(_columnIndexOfLastAccessTime)
          val _tmpLastErrorSummary: String?
          if (_stmt.isNull(_columnIndexOfLastErrorSummary)) {
            _tmpLastErrorSummary = null
          } else {
            _tmpLastErrorSummary = _stmt.getText(_columnIndexOfLastErrorSummary)
          }
          // Six values in HomeSyncMetaEntity's constructor order, last_error_summary possibly
          // null.
          _item = HomeSyncMetaEntity(_tmpCacheKey,_tmpSection,_tmpSubKey,_tmpUpdateTime,_tmpLastAccessTime,_tmpLastErrorSummary)
          _result = _item
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Read-only lookup of one tab's remote key; null when that cache key and tab key have no row.
   */
  public override suspend fun getFeedRemoteKey(cacheKey: String,
      tabKey: String): HomeFeedRemoteKeyEntity? {
    // LIMIT 1 returns at most one row even if several share the two keys.
    val _sql: String = "SELECT * FROM home_feed_remote_key WHERE cache_key = ? AND tab_key = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, cacheKey)
        _argIndex = 2
        _stmt.bindText(_argIndex, tabKey)
        val _columnIndexOfCacheKey: Int = getColumnIndexOrThrow(_stmt, "cache_key")
        val _columnIndexOfTabKey: Int = getColumnIndexOrThrow(_stmt, "tab_key")
        val _columnIndexOfTabId: Int = getColumnIndexOrThrow(_stmt, "tab_id")
        val _columnIndexOfNextPageNo: Int = getColumnIndexOrThrow(_stmt, "next_page_no")
        val _columnIndexOfNextFillOffset: Int = getColumnIndexOrThrow(_stmt, "next_fill_offset")
        val _columnIndexOfEndOfPaginationReached: Int = getColumnIndexOrThrow(_stmt, "end_of_pagination_reached")
        val _columnIndexOfUpdateTime: Int = getColumnIndexOrThrow(_stmt, "update_time")
        val _result: HomeFeedRemoteKeyEntity?
        if (_stmt.step()) {
          val _item: HomeFeedRemoteKeyEntity
          val _tmpCacheKey: String
          _tmpCacheKey = _stmt.getText(_columnIndexOfCacheKey)
          val _tmpTabKey: String
          _tmpTabKey = _stmt.getText(_columnIndexOfTabKey)
          val _tmpTabId: Long
          _tmpTabId = _stmt.getLong(_columnIndexOfTabId)
          val _tmpNextPageNo: Int
          _tmpNextPageNo = _stmt.getLong(_columnIndexOfNextPageNo).toInt()
          // next_fill_offset may be NULL and then stays null, whereas next_page_no is read as a
          // number without a NULL test.
          val _tmpNextFillOffset: Int?
          if (_stmt.isNull(_columnIndexOfNextFillOffset)) {
            _tmpNextFillOffset = null
          } else {
            _tmpNextFillOffset = _stmt.getLong(_columnIndexOfNextFillOffset).toInt()
          }
          val _tmpEndOfPaginationReached: Boolean
          val _tmp_endOfPaginationReached: Int
          // end_of_pagination_reached is stored as an integer; non-zero reads as true.
          _tmp_endOfPaginationReached = _stmt.getLong(_columnIndexOfEndOfPaginationReached).toInt()
          _tmpEndOfPaginationReached = _tmp_endOfPaginationReached != 0
          val _tmpUpdateTime: Long
          _tmpUpdateTime = _stmt.getLong(_columnIndexOfUpdateTime)
          // HomeFeedRemoteKeyEntity has no last_access_time, so seven values are passed.
          _item = HomeFeedRemoteKeyEntity(_tmpCacheKey,_tmpTabKey,_tmpTabId,_tmpNextPageNo,_tmpNextFillOffset,_tmpEndOfPaginationReached,_tmpUpdateTime)
          _result = _item
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * COUNT(*) yields a single row whose only column, index 0, holds the number of banners for the
   * key, narrowed to Int.
   */
  public override suspend fun countBanners(cacheKey: String): Int {
    val _sql: String = "SELECT COUNT(*) FROM home_banner WHERE cache_key = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, cacheKey)
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          // The count is read by position rather than by column name.
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same single-value count for king-kong entries.
   */
  public override suspend fun countKingKongs(cacheKey: String): Int {
    val _sql: String = "SELECT COUNT(*) FROM home_king_kong WHERE cache_key = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, cacheKey)
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same count for feature-floor rows, one per entry rather than per floor.
   */
  public override suspend fun countFeatureFloors(cacheKey: String): Int {
    val _sql: String = "SELECT COUNT(*) FROM home_feature_floor WHERE cache_key = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, cacheKey)
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same count for tabs.
   */
  public override suspend fun countTabs(cacheKey: String): Int {
    val _sql: String = "SELECT COUNT(*) FROM home_tab WHERE cache_key = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, cacheKey)
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Counts one tab's feed rows; both keys must match.
   */
  public override suspend fun countFeed(cacheKey: String, tabKey: String): Int {
    val _sql: String = "SELECT COUNT(*) FROM home_feed WHERE cache_key = ? AND tab_key = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, cacheKey)
        _argIndex = 2
        _stmt.bindText(_argIndex, tabKey)
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Writable transaction; use closes the statement, and one step runs the DELETE. Deleting under a
   * key with no rows is not an error.
   */
  public override suspend fun deleteBanners(cacheKey: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM home_banner WHERE cache_key = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, cacheKey)
      // step executes the DELETE once; its return value is not needed.
      _stmt.step()
    }
  }

  /**
   * Same single-key delete for king-kong entries.
   */
  public override suspend fun deleteKingKongs(cacheKey: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM home_king_kong WHERE cache_key = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, cacheKey)
      _stmt.step()
    }
  }

  /**
   * Same single-key delete for feature-floor rows.
   */
  public override suspend fun deleteFeatureFloors(cacheKey: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM home_feature_floor WHERE cache_key = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, cacheKey)
      _stmt.step()
    }
  }

  /**
   * Same single-key delete for tabs.
   */
  public override suspend fun deleteTabs(cacheKey: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM home_tab WHERE cache_key = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, cacheKey)
      _stmt.step()
    }
  }

  /**
   * Removes only the rows of one tab; deleteAllFeed clears every tab under the key.
   */
  public override suspend fun deleteFeed(cacheKey: String, tabKey: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM home_feed WHERE cache_key = ? AND tab_key = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, cacheKey)
      _argIndex = 2
      _stmt.bindText(_argIndex, tabKey)
      _stmt.step()
    }
  }

  /**
   * Removes one tab's remote key, so getFeedRemoteKey returns null for that tab afterwards.
   */
  public override suspend fun deleteFeedRemoteKey(cacheKey: String, tabKey: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM home_feed_remote_key WHERE cache_key = ? AND tab_key = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, cacheKey)
      _argIndex = 2
      _stmt.bindText(_argIndex, tabKey)
      _stmt.step()
    }
  }

  /**
   * Removes the feed rows of every tab under the cache key.
   */
  public override suspend fun deleteAllFeed(cacheKey: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM home_feed WHERE cache_key = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, cacheKey)
      _stmt.step()
    }
  }

  /**
   * Removes the remote keys of every tab under the cache key.
   */
  public override suspend fun deleteAllFeedRemoteKeys(cacheKey: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM home_feed_remote_key WHERE cache_key = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, cacheKey)
      _stmt.step()
    }
  }

  /**
   * Removes every section and sub_key row for the cache key.
   */
  public override suspend fun deleteSyncMeta(cacheKey: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM home_sync_meta WHERE cache_key = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, cacheKey)
      _stmt.step()
    }
  }

  /**
   * Covers all cache keys and uses a strict comparison: with expireBefore 1000, a row with
   * update_time 999 is deleted and one with 1000 stays.
   */
  public override suspend fun deleteExpiredBanners(expireBefore: Long): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM home_banner WHERE update_time < ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      // expireBefore is bound as an integer, the same type as update_time.
      _stmt.bindLong(_argIndex, expireBefore)
      _stmt.step()
    }
  }

  /**
   * Same strict update_time cutoff for king-kong entries across all keys.
   */
  public override suspend fun deleteExpiredKingKongs(expireBefore: Long): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM home_king_kong WHERE update_time < ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, expireBefore)
      _stmt.step()
    }
  }

  /**
   * Same cutoff for feature-floor rows.
   */
  public override suspend fun deleteExpiredFeatureFloors(expireBefore: Long): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM home_feature_floor WHERE update_time < ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, expireBefore)
      _stmt.step()
    }
  }

  /**
   * Same cutoff for tabs.
   */
  public override suspend fun deleteExpiredTabs(expireBefore: Long): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM home_tab WHERE update_time < ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, expireBefore)
      _stmt.step()
    }
  }

  /**
   * Same cutoff for feed rows across every tab.
   */
  public override suspend fun deleteExpiredFeed(expireBefore: Long): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM home_feed WHERE update_time < ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, expireBefore)
      _stmt.step()
    }
  }

  /**
   * Same update_time cutoff for remote keys, which have no last_access_time column.
   */
  public override suspend fun deleteExpiredFeedRemoteKeys(expireBefore: Long): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM home_feed_remote_key WHERE update_time < ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, expireBefore)
      _stmt.step()
    }
  }

  /**
   * The SET placeholder comes before the WHERE ones, so lastAccessTime binds to index 1 and the
   * three keys to 2 through 4. When no row matches, nothing changes and no row is created.
   */
  public override suspend fun updateSyncMetaAccessTime(cacheKey: String, section: String, subKey: String, lastAccessTime: Long): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE home_sync_meta SET last_access_time = ? WHERE cache_key = ? AND section = ? AND sub_key = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, lastAccessTime)
      _argIndex = 2
      _stmt.bindText(_argIndex, cacheKey)
      _argIndex = 3
      _stmt.bindText(_argIndex, section)
      _argIndex = 4
      _stmt.bindText(_argIndex, subKey)
      _stmt.step()
    }
  }

  /**
   * Unlike the other expiry deletes, this compares last_access_time: with expireBefore 1000, a row
   * updated at 500 but last read at 2000 is kept.
   */
  public override suspend fun deleteExpiredSyncMeta(expireBefore: Long): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM home_sync_meta WHERE last_access_time < ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, expireBefore)
      _stmt.step()
    }
  }

  public companion object {
    /**
     * This DAO needs no type converters; every column is read as text or an integer.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
