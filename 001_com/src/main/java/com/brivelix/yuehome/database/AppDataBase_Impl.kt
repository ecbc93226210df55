/*
 * Serves as the Room database behind the app's home, tenant, auth and scale features: it creates
 * twelve SQLite tables with their indexes on a fresh file, checks an existing file's tables
 * against the expected shape, and hands out one DAO per feature. Room drives the calls. On a fresh
 * file it runs createAllTables. On an older version it runs onPreMigrate, the migrations,
 * onValidateSchema and then onPostMigrate. An open ends in onOpen, which starts invalidation
 * tracking over the names listed in createInvalidationTracker. The DDL, the validation blocks,
 * dropAllTables, clearAllTables and the tracker list all name the same twelve tables, so a table
 * added to one must be added to the others.
 */
package com.brivelix.yuehome.database

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

import com.brivelix.auth.impl.dao.TenantTokenSessionDao
import com.brivelix.auth.impl.dao.TenantTokenSessionDao_Impl
import com.brivelix.home.impl.data.local.dao.HomeDao
import com.brivelix.home.impl.data.local.dao.HomeDao_Impl
import com.brivelix.iot.scale.impl.dao.ScaleMeasurementOutboxDao
import com.brivelix.iot.scale.impl.dao.ScaleMeasurementOutboxDao_Impl
import com.brivelix.tenant.impl.dao.TenantCurrentSelectionDao
import com.brivelix.tenant.impl.dao.TenantCurrentSelectionDao_Impl
import com.brivelix.tenant.impl.dao.TenantDao
import com.brivelix.tenant.impl.dao.TenantDao_Impl
import com.brivelix.yuehome.database.dao.AppMetaDao
import com.brivelix.yuehome.database.dao.AppMetaDao_Impl

import kotlin.reflect.KClass

/**
 * Concrete subclass of AppDataBase that Room instantiates. Each abstract DAO accessor of the
 * parent is answered from a lazy field below, and every DAO receives this instance, so all of them
 * share one connection pool and one invalidation tracker.
 */
internal class AppDataBase_Impl : AppDataBase() {
  /**
   * Kotlin's default lazy is synchronized, so the DAO is built once on first access even if
   * several threads ask at the same time. After that every call to appMetaDao() returns the same
   * object for the life of this database.
   */
  private val _appMetaDao: Lazy<AppMetaDao> = lazy {
    AppMetaDao_Impl(this)
  }
  /**
   * Built on the first homeDao() call and reused afterwards. The home tables (banner, feature
   * floor, feed, remote key, king kong, sync meta, tab) are all read and written through this one
   * DAO.
   */
  private val _homeDao: Lazy<HomeDao> = lazy {
    HomeDao_Impl(this)
  }
  /**
   * Backs scaleMeasurementOutboxDao(). It is created lazily so that opening the database costs
   * nothing for features that never touch the outbox table.
   */
  private val _scaleMeasurementOutboxDao: Lazy<ScaleMeasurementOutboxDao> = lazy {
    ScaleMeasurementOutboxDao_Impl(this)
  }
  /**
   * Backs tenantTokenSessionDao(). Like the other fields it keeps a reference to this database, so
   * it must not outlive it.
   */
  private val _tenantTokenSessionDao: Lazy<TenantTokenSessionDao> = lazy {
    TenantTokenSessionDao_Impl(this)
  }
  /**
   * Backs tenantDao(), which works on the tenant_record table.
   */
  private val _tenantDao: Lazy<TenantDao> = lazy {
    TenantDao_Impl(this)
  }
  /**
   * Backs tenantCurrentSelectionDao(). It is separate from the tenant DAO even though both tables
   * are keyed by center_user_id.
   */
  private val _tenantCurrentSelectionDao: Lazy<TenantCurrentSelectionDao> = lazy {
    TenantCurrentSelectionDao_Impl(this)
  }

  /**
   * Room calls this once while setting up the connection manager. The returned delegate holds
   * every schema-level hook: creating, dropping, validating and the migrate/open callbacks.
   */
  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // The first argument is the schema version that Room compares with the file's user_version to
    // decide between create, migrate or plain open. The first hash string must equal the one
    // inserted into room_master_table at the end of createAllTables, because Room checks the
    // stored value on open. The second string is the legacy hash that Room also accepts there.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(8, "9e071707ee633c683a2c847293544b28", "fd3585e799a66ae61a8687758df85b63") {
      // Runs only on a brand-new file, inside Room's creation transaction. Every statement uses IF
      // NOT EXISTS, so running it over tables that already exist leaves them as they are instead
      // of failing. The column types, NOT NULL flags and key order here must stay identical to the
      // expectations in onValidateSchema, or the next validation fails.
      public override fun createAllTables(connection: SQLiteConnection) {
        // Plain key/value table. Because key is the whole primary key, writing the same key twice
        // either replaces the row or conflicts, depending on the DAO's insert strategy.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `app_meta` (`key` TEXT NOT NULL, `value` TEXT NOT NULL, PRIMARY KEY(`key`))")
        // The composite key means the same banner_id may appear once per cache_key and source
        // pair. For example, banner 7 stored under two different sources gives two rows.
        // target_url, jump_type and jump_target are the only nullable columns.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `home_banner` (`cache_key` TEXT NOT NULL, `banner_id` INTEGER NOT NULL, `source` TEXT NOT NULL, `title` TEXT NOT NULL, `image_url` TEXT NOT NULL, `target_url` TEXT, `jump_type` INTEGER, `jump_target` TEXT, `sort_index` INTEGER NOT NULL, `update_time` INTEGER NOT NULL, `last_access_time` INTEGER NOT NULL, PRIMARY KEY(`cache_key`, `banner_id`, `source`))")
        // The index leads with cache_key, which is also the first key column. It lets lookups and
        // deletes that filter on cache_key alone avoid a full scan of the table.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_home_banner_cache_key` ON `home_banner` (`cache_key`)")
        // Rows are addressed by position (floor_no, entry_no) inside a cache_key, not by entry_id.
        // Two entries with the same entry_id can therefore sit in different slots, while rewriting
        // a slot replaces whatever was there.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `home_feature_floor` (`cache_key` TEXT NOT NULL, `floor_no` INTEGER NOT NULL, `entry_no` INTEGER NOT NULL, `entry_id` INTEGER NOT NULL, `floor_title` TEXT, `floor_background_url` TEXT, `title` TEXT NOT NULL, `subtitle` TEXT, `icon_url` TEXT NOT NULL, `entry_background_url` TEXT, `target_url` TEXT, `jump_type` INTEGER, `jump_target` TEXT, `token_source` TEXT NOT NULL, `sort_index` INTEGER NOT NULL, `update_time` INTEGER NOT NULL, `last_access_time` INTEGER NOT NULL, PRIMARY KEY(`cache_key`, `floor_no`, `entry_no`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_home_feature_floor_cache_key` ON `home_feature_floor` (`cache_key`)")
        // Feed items are unique per cache_key, tab_key and item_id, so the same item may appear
        // under several tabs. cover_width and cover_height are nullable INTEGERs, and
        // recommend_items_json holds serialized text whose shape is set by the home DAO's callers,
        // not by this table.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `home_feed` (`cache_key` TEXT NOT NULL, `tab_key` TEXT NOT NULL, `tab_id` INTEGER NOT NULL, `item_id` TEXT NOT NULL, `title` TEXT NOT NULL, `subtitle` TEXT NOT NULL, `image_url` TEXT, `cover_width` INTEGER, `cover_height` INTEGER, `content_type` INTEGER NOT NULL, `recommend_display_type` INTEGER, `recommend_items_json` TEXT, `sort_index` INTEGER NOT NULL, `update_time` INTEGER NOT NULL, PRIMARY KEY(`cache_key`, `tab_key`, `item_id`))")
        // Composite index in the same order as the first two key columns. It matches queries that
        // filter on cache_key, or on cache_key and tab_key together.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_home_feed_cache_key_tab_key` ON `home_feed` (`cache_key`, `tab_key`)")
        // Holds one paging cursor per cache_key and tab_key. end_of_pagination_reached is an
        // INTEGER because SQLite has no boolean type, so a Kotlin Boolean is stored as 0 or 1.
        // next_fill_offset may be NULL while next_page_no may not.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `home_feed_remote_key` (`cache_key` TEXT NOT NULL, `tab_key` TEXT NOT NULL, `tab_id` INTEGER NOT NULL, `next_page_no` INTEGER NOT NULL, `next_fill_offset` INTEGER, `end_of_pagination_reached` INTEGER NOT NULL, `update_time` INTEGER NOT NULL, PRIMARY KEY(`cache_key`, `tab_key`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_home_feed_remote_key_cache_key` ON `home_feed_remote_key` (`cache_key`)")
        // Keyed by cache_key and entry_id, so here, unlike home_feature_floor, the entry id itself
        // identifies the row.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `home_king_kong` (`cache_key` TEXT NOT NULL, `entry_id` INTEGER NOT NULL, `title` TEXT NOT NULL, `icon_url` TEXT NOT NULL, `target_url` TEXT, `jump_type` INTEGER, `jump_target` TEXT, `token_source` TEXT NOT NULL, `sort_index` INTEGER NOT NULL, `update_time` INTEGER NOT NULL, `last_access_time` INTEGER NOT NULL, PRIMARY KEY(`cache_key`, `entry_id`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_home_king_kong_cache_key` ON `home_king_kong` (`cache_key`)")
        // Keyed by cache_key, section and sub_key. last_error_summary is the only nullable column,
        // so a row can record sync times with no error text.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `home_sync_meta` (`cache_key` TEXT NOT NULL, `section` TEXT NOT NULL, `sub_key` TEXT NOT NULL, `update_time` INTEGER NOT NULL, `last_access_time` INTEGER NOT NULL, `last_error_summary` TEXT, PRIMARY KEY(`cache_key`, `section`, `sub_key`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_home_sync_meta_cache_key` ON `home_sync_meta` (`cache_key`)")
        // is_product is a NOT NULL INTEGER, so it stores a boolean as 0 or 1 and a missing value
        // is rejected by SQLite.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `home_tab` (`cache_key` TEXT NOT NULL, `tab_key` TEXT NOT NULL, `tab_id` INTEGER NOT NULL, `name` TEXT NOT NULL, `is_product` INTEGER NOT NULL, `sort_index` INTEGER NOT NULL, `update_time` INTEGER NOT NULL, `last_access_time` INTEGER NOT NULL, PRIMARY KEY(`cache_key`, `tab_key`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_home_tab_cache_key` ON `home_tab` (`cache_key`)")
        // Second index on home_tab so tabs can be found by their numeric tab_id within a
        // cache_key, while the primary key uses tab_key.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_home_tab_cache_key_tab_id` ON `home_tab` (`cache_key`, `tab_id`)")
        // Each measurement is keyed by message_id, so enqueuing the same id again does not add a
        // second row. telemetry_synced and business_synced are separate 0/1 flags, letting one
        // delivery succeed while the other is retried, with retry_count and last_attempt_at_ms
        // recording attempts. telemetry_request_json is the only nullable column.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `iot_scale_measurement_outbox` (`message_id` TEXT NOT NULL, `device_id` TEXT NOT NULL, `device_mac` TEXT NOT NULL, `server_product_id` TEXT NOT NULL, `measure_time` TEXT NOT NULL, `collected_at_ms` INTEGER NOT NULL, `measurement_request_json` TEXT NOT NULL, `telemetry_request_json` TEXT, `indicators_json` TEXT NOT NULL, `telemetry_synced` INTEGER NOT NULL, `business_synced` INTEGER NOT NULL, `retry_count` INTEGER NOT NULL, `last_attempt_at_ms` INTEGER NOT NULL, `created_at_ms` INTEGER NOT NULL, `updated_at_ms` INTEGER NOT NULL, PRIMARY KEY(`message_id`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_iot_scale_measurement_outbox_device_id` ON `iot_scale_measurement_outbox` (`device_id`)")
        // The index on created_at_ms supports reading or pruning pending rows in order of
        // creation.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_iot_scale_measurement_outbox_created_at_ms` ON `iot_scale_measurement_outbox` (`created_at_ms`)")
        // Key order is center_user_id then tenant_id, giving one session per user and tenant.
        // center_user_id is INTEGER in this table but TEXT in tenant_current_selection and
        // tenant_record. Only access_token and updated_at_millis are required, and every other
        // token or identity field may be NULL.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `tenant_token_session` (`center_user_id` INTEGER NOT NULL, `tenant_id` TEXT NOT NULL, `user_id` INTEGER, `access_token` TEXT NOT NULL, `refresh_token` TEXT, `expires_time` INTEGER, `brivelix_open_id` TEXT, `brivelix_union_id` TEXT, `open_id` TEXT, `union_id` TEXT, `mobile` TEXT, `app_auth_code` TEXT, `is_return` INTEGER, `updated_at_millis` INTEGER NOT NULL, PRIMARY KEY(`center_user_id`, `tenant_id`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_tenant_token_session_center_user_id` ON `tenant_token_session` (`center_user_id`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_tenant_token_session_tenant_id` ON `tenant_token_session` (`tenant_id`)")
        // A single primary-key column means each center_user_id has at most one current tenant.
        // Recording a new choice for the same user has to replace or update the row, not insert a
        // second one.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `tenant_current_selection` (`center_user_id` TEXT NOT NULL, `current_tenant_id` TEXT NOT NULL, `updated_at_millis` INTEGER NOT NULL, PRIMARY KEY(`center_user_id`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_tenant_current_selection_current_tenant_id` ON `tenant_current_selection` (`current_tenant_id`)")
        // Caches tenant details per center_user_id and tenant_id. Apart from the key, only
        // created_at_millis and updated_at_millis are NOT NULL, so partly filled records are
        // allowed.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `tenant_record` (`center_user_id` TEXT NOT NULL, `tenant_id` TEXT NOT NULL, `name` TEXT, `logo_url` TEXT, `store_id` TEXT, `gateway_raw_value` TEXT, `tenant_type` INTEGER, `tenant_company_name` TEXT, `hotline` TEXT, `remote_status` INTEGER, `is_new` INTEGER, `created_at_millis` INTEGER NOT NULL, `updated_at_millis` INTEGER NOT NULL, `last_remote_sync_at_millis` INTEGER, `store_address` TEXT, `store_manager_avatar` TEXT, `store_manager_nickname` TEXT, PRIMARY KEY(`center_user_id`, `tenant_id`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_tenant_record_center_user_id` ON `tenant_record` (`center_user_id`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_tenant_record_tenant_id` ON `tenant_record` (`tenant_id`)")
        // Three separate single-column indexes, on user, on tenant and on remote_status, so each
        // of those filters can use an index on its own.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_tenant_record_remote_status` ON `tenant_record` (`remote_status`)")
        // Room's own bookkeeping table. It is created here but is absent from dropAllTables,
        // clearAllTables and the invalidation tracker, so it survives those operations.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // Stores the identity hash that Room reads back on later opens. The literal must match the
        // first hash passed to the RoomOpenDelegate constructor above, and the two have to change
        // together.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '9e071707ee633c683a2c847293544b28')")
      }

      // Room calls this when it rebuilds the schema destructively. It removes the twelve entity
      // tables, and SQLite drops their indexes along with them. room_master_table is left in
      // place, and Room recreates the tables by calling createAllTables afterwards.
      public override fun dropAllTables(connection: SQLiteConnection) {
        // IF EXISTS keeps the drop from failing on a file where a table was never created, for
        // example a very old version.
        connection.execSQL("DROP TABLE IF EXISTS `app_meta`")
        connection.execSQL("DROP TABLE IF EXISTS `home_banner`")
        connection.execSQL("DROP TABLE IF EXISTS `home_feature_floor`")
        connection.execSQL("DROP TABLE IF EXISTS `home_feed`")
        connection.execSQL("DROP TABLE IF EXISTS `home_feed_remote_key`")
        connection.execSQL("DROP TABLE IF EXISTS `home_king_kong`")
        connection.execSQL("DROP TABLE IF EXISTS `home_sync_meta`")
        connection.execSQL("DROP TABLE IF EXISTS `home_tab`")
        connection.execSQL("DROP TABLE IF EXISTS `iot_scale_measurement_outbox`")
        connection.execSQL("DROP TABLE IF EXISTS `tenant_token_session`")
        connection.execSQL("DROP TABLE IF EXISTS `tenant_current_selection`")
        connection.execSQL("DROP TABLE IF EXISTS `tenant_record`")
      }

      // Room calls this after createAllTables on a new file. It is empty because the tables and
      // the hash row are already written by then.
      public override fun onCreate(connection: SQLiteConnection) {
      }

      // Runs on every open once the schema is in place. It hands the connection to the
      // invalidation tracker, which needs the tracked table list from createInvalidationTracker
      // before observers of those tables can be notified of changes.
      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      // Runs before any migration on an upgrade. It removes full-text-search sync triggers so that
      // migrations altering tables are not blocked by them.
      public override fun onPreMigrate(connection: SQLiteConnection): Unit {
        dropFtsSyncTriggers(connection)
      }

      // Empty hook that Room calls after migrations and validation have succeeded.
      public override fun onPostMigrate(connection: SQLiteConnection): Unit {
      }

      // Reads each table's real columns and indexes from the open file and compares them with the
      // expected layout. It stops at the first table that differs, so the failure message names
      // only that table and the ones after it are not checked. Returning false makes Room fail the
      // open instead of handing out a database with the wrong shape.
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        // Column map keyed by column name. Each TableInfo.Column takes the name, the SQLite type,
        // whether it is NOT NULL, its 1-based place in the primary key (0 if not part of it), the
        // default value (null here) and where the definition came from.
        val _columnsAppMeta: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // key is NOT NULL and holds position 1 of the primary key. Since it is the only key
        // column, no other column in this table has a non-zero position.
        _columnsAppMeta.put("key", TableInfo.Column("key", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppMeta.put("value", TableInfo.Column("value", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // Empty on purpose to match the DDL: no table in this schema declares a foreign key, so
        // every foreign-key set below is empty too.
        val _foreignKeysAppMeta: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesAppMeta: MutableSet<TableInfo.Index> = mutableSetOf()
        // Expected description of app_meta built from the column map, the foreign-key set and the
        // index set. TableInfo.equals compares the table name, the columns and the foreign keys,
        // and compares indexes as well when both sides list them.
        val _infoAppMeta: TableInfo = TableInfo("app_meta", _columnsAppMeta, _foreignKeysAppMeta, _indicesAppMeta)
        val _existingAppMeta: TableInfo = TableInfo.read(connection, "app_meta")
        // Returning at this point skips validation of all later tables, so fixing one mismatch can
        // reveal another on the next open.
        if (!_infoAppMeta.equals(_existingAppMeta)) {
          // The message concatenates the expected and the found TableInfo text so the difference
          // is visible in the error Room raises.
          return RoomOpenDelegate.ValidationResult(false, """
              |app_meta(com.brivelix.yuehome.database.entity.AppMetaEntity).
              | Expected:
              |""".trimMargin() + _infoAppMeta + """
              |
              | Found:
              |""".trimMargin() + _existingAppMeta)
        }
        // Primary-key positions 1 to 3 mirror the key clause PRIMARY KEY(cache_key, banner_id,
        // source). Swapping two of those numbers would make validation fail even though the
        // columns themselves still exist.
        val _columnsHomeBanner: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsHomeBanner.put("cache_key", TableInfo.Column("cache_key", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsHomeBanner.put("banner_id", TableInfo.Column("banner_id", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsHomeBanner.put("source", TableInfo.Column("source", "TEXT", true, 3, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsHomeBanner.put("title", TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsHomeBanner.put("image_url", TableInfo.Column("image_url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsHomeBanner.put("target_url", TableInfo.Column("target_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsHomeBanner.put("jump_type", TableInfo.Column("jump_type", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsHomeBanner.put("jump_target", TableInfo.Column("jump_target", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsHomeBanner.put("sort_index", TableInfo.Column("sort_index", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsHomeBanner.put("update_time", TableInfo.Column("update_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsHomeBanner.put("last_access_time", TableInfo.Column("last_access_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysHomeBanner: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesHomeBanner: MutableSet<TableInfo.Index> = mutableSetOf()
        // Index expectation: name, false for a non-unique index, the column list and one sort
        // order per column. The name must equal the one used in CREATE INDEX, because indexes are
        // compared by name.
        _indicesHomeBanner.add(TableInfo.Index("index_home_banner_cache_key", false, listOf("cache_key"), listOf("ASC")))
        val _infoHomeBanner: TableInfo = TableInfo("home_banner", _columnsHomeBanner, _foreignKeysHomeBanner, _indicesHomeBanner)
        val _existingHomeBanner: TableInfo = TableInfo.read(connection, "home_banner")
        if (!_infoHomeBanner.equals(_existingHomeBanner)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |home_banner(com.brivelix.home.impl.data.local.entity.HomeBannerEntity).
              | Expected:
              |""".trimMargin() + _infoHomeBanner + """
              |
              | Found:
              |""".trimMargin() + _existingHomeBanner)
        }
        // Here the key positions go to cache_key, floor_no and entry_no, while entry_id is NOT
        // NULL but has position 0, so it is not part of the key. This matches the DDL above.
        val _columnsHomeFeatureFloor: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsHomeFeatureFloor.put("cache_key", TableInfo.Column("cache_key", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsHomeFeatureFloor.put("floor_no", TableInfo.Column("floor_no", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsHomeFeatureFloor.put("entry_no", TableInfo.Column("entry_no", "INTEGER", true, 3, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsHomeFeatureFloor.put("entry_id", TableInfo.Column("entry_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsHomeFeatureFloor.put("floor_title", TableInfo.Column("floor_title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsHomeFeatureFloor.put("floor_background_url", TableInfo.Column("floor_background_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsHomeFeatureFloor.put("title", TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsHomeFeatureFloor.put("subtitle", TableInfo.Column("subtitle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsHomeFeatureFloor.put("icon_url", TableInfo.Column("icon_url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsHomeFeatureFloor.put("entry_background_url", TableInfo.Column("entry_background_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsHomeFeatureFloor.put("target_url", TableInfo.Column("target_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsHomeFeatureFloor.put("jump_type", TableInfo.Column("jump_type", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsHomeFeatureFloor.put("jump_target", TableInfo.Column("jump_target", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsHomeFeatureFloor.put("token_source", TableInfo.Column("token_source", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsHomeFeatureFloor.put("sort_index", TableInfo.Column("sort_index", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsHomeFeatureFloor.put("update_time", TableInfo.Column("update_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsHomeFeatureFloor.put("last_access_time", TableInfo.Column("last_access_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysHomeFeatureFloor: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesHomeFeatureFloor: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesHomeFeatureFloor.add(TableInfo.Index("index_home_feature_floor_cache_key", false, listOf("cache_key"), listOf("ASC")))
        val _infoHomeFeatureFloor: TableInfo = TableInfo("home_feature_floor", _columnsHomeFeatureFloor, _foreignKeysHomeFeatureFloor, _indicesHomeFeatureFloor)
        val _existingHomeFeatureFloor: TableInfo = TableInfo.read(connection, "home_feature_floor")
        if (!_infoHomeFeatureFloor.equals(_existingHomeFeatureFloor)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |home_feature_floor(com.brivelix.home.impl.data.local.entity.HomeFeatureFloorEntity).
              | Expected:
              |""".trimMargin() + _infoHomeFeatureFloor + """
              |
              | Found:
              |""".trimMargin() + _existingHomeFeatureFloor)
        }
        // Key positions are not given in column order. cache_key is 1, tab_key is 2, tab_id (in
        // between) is 0 and item_id is 3, which matches PRIMARY KEY(cache_key, tab_key, item_id)
        // rather than the column order in CREATE TABLE.
        val _columnsHomeFeed: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsHomeFeed.put("cache_key", TableInfo.Column("cache_key", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsHomeFeed.put("tab_key", TableInfo.Column("tab_key", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsHomeFeed.put("tab_id", TableInfo.Column("tab_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // item_id is the third key column even though it comes after tab_id in the table.
        _columnsHomeFeed.put("item_id", TableInfo.Column("item_id", "TEXT", true, 3, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsHomeFeed.put("title", TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsHomeFeed.put("subtitle", TableInfo.Column("subtitle", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsHomeFeed.put("image_url", TableInfo.Column("image_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsHomeFeed.put("cover_width", TableInfo.Column("cover_width", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsHomeFeed.put("cover_height", TableInfo.Column("cover_height", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsHomeFeed.put("content_type", TableInfo.Column("content_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsHomeFeed.put("recommend_display_type", TableInfo.Column("recommend_display_type", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsHomeFeed.put("recommend_items_json", TableInfo.Column("recommend_items_json", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsHomeFeed.put("sort_index", TableInfo.Column("sort_index", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsHomeFeed.put("update_time", TableInfo.Column("update_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysHomeFeed: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesHomeFeed: MutableSet<TableInfo.Index> = mutableSetOf()
        // Two-column index with one ASC entry per column. The two lists must have the same length
        // and follow the order of the CREATE INDEX column list.
        _indicesHomeFeed.add(TableInfo.Index("index_home_feed_cache_key_tab_key", false, listOf("cache_key", "tab_key"), listOf("ASC", "ASC")))
        val _infoHomeFeed: TableInfo = TableInfo("home_feed", _columnsHomeFeed, _foreignKeysHomeFeed, _indicesHomeFeed)
        val _existingHomeFeed: TableInfo = TableInfo.read(connection, "home_feed")
        if (!_infoHomeFeed.equals(_existingHomeFeed)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |home_feed(com.brivelix.home.impl.data.local.entity.HomeFeedEntity).
              | Expected:
              |""".trimMargin() + _infoHomeFeed + """
              |
              | Found:
              |""".trimMargin() + _existingHomeFeed)
        }
        // Mirrors home_feed_remote_key: key positions 1 and 2 for cache_key and tab_key, and every
        // other column 0.
        val _columnsHomeFeedRemoteKey: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsHomeFeedRemoteKey.put("cache_key", TableInfo.Column("cache_key", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsHomeFeedRemoteKey.put("tab_key", TableInfo.Column("tab_key", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsHomeFeedRemoteKey.put("tab_id", TableInfo.Column("tab_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsHomeFeedRemoteKey.put("next_page_no", TableInfo.Column("next_page_no", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // next_fill_offset is the only column here with NOT NULL set to false, matching the
        // nullable INTEGER in the DDL. Marking it required would cause a mismatch on files created
        // from that DDL.
        _columnsHomeFeedRemoteKey.put("next_fill_offset", TableInfo.Column("next_fill_offset", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsHomeFeedRemoteKey.put("end_of_pagination_reached", TableInfo.Column("end_of_pagination_reached", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsHomeFeedRemoteKey.put("update_time", TableInfo.Column("update_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysHomeFeedRemoteKey: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesHomeFeedRemoteKey: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesHomeFeedRemoteKey.add(TableInfo.Index("index_home_feed_remote_key_cache_key", false, listOf("cache_key"), listOf("ASC")))
        val _infoHomeFeedRemoteKey: TableInfo = TableInfo("home_feed_remote_key", _columnsHomeFeedRemoteKey, _foreignKeysHomeFeedRemoteKey, _indicesHomeFeedRemoteKey)
        val _existingHomeFeedRemoteKey: TableInfo = TableInfo.read(connection, "home_feed_remote_key")
        if (!_infoHomeFeedRemoteKey.equals(_existingHomeFeedRemoteKey)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |home_feed_remote_key(com.brivelix.home.impl.data.local.entity.HomeFeedRemoteKeyEntity).
              | Expected:
              |""".trimMargin() + _infoHomeFeedRemoteKey + """
              |
              | Found:
              |""".trimMargin() + _existingHomeFeedRemoteKey)
        }
        // Expected layout of home_king_kong, with the two-part key cache_key and entry_id at
        // positions 1 and 2.
        val _columnsHomeKingKong: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsHomeKingKong.put("cache_key", TableInfo.Column("cache_key", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsHomeKingKong.put("entry_id", TableInfo.Column("entry_id", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsHomeKingKong.put("title", TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsHomeKingKong.put("icon_url", TableInfo.Column("icon_url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsHomeKingKong.put("target_url", TableInfo.Column("target_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsHomeKingKong.put("jump_type", TableInfo.Column("jump_type", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsHomeKingKong.put("jump_target", TableInfo.Column("jump_target", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsHomeKingKong.put("token_source", TableInfo.Column("token_source", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsHomeKingKong.put("sort_index", TableInfo.Column("sort_index", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsHomeKingKong.put("update_time", TableInfo.Column("update_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsHomeKingKong.put("last_access_time", TableInfo.Column("last_access_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysHomeKingKong: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesHomeKingKong: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesHomeKingKong.add(TableInfo.Index("index_home_king_kong_cache_key", false, listOf("cache_key"), listOf("ASC")))
        val _infoHomeKingKong: TableInfo = TableInfo("home_king_kong", _columnsHomeKingKong, _foreignKeysHomeKingKong, _indicesHomeKingKong)
        val _existingHomeKingKong: TableInfo = TableInfo.read(connection, "home_king_kong")
        if (!_infoHomeKingKong.equals(_existingHomeKingKong)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |home_king_kong(com.brivelix.home.impl.data.local.entity.HomeKingKongEntity).
              | Expected:
              |""".trimMargin() + _infoHomeKingKong + """
              |
              | Found:
              |""".trimMargin() + _existingHomeKingKong)
        }
        // Key positions run 1 to 3 over cache_key, section and sub_key, matching the three-column
        // key in the DDL.
        val _columnsHomeSyncMeta: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsHomeSyncMeta.put("cache_key", TableInfo.Column("cache_key", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsHomeSyncMeta.put("section", TableInfo.Column("section", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsHomeSyncMeta.put("sub_key", TableInfo.Column("sub_key", "TEXT", true, 3, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsHomeSyncMeta.put("update_time", TableInfo.Column("update_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsHomeSyncMeta.put("last_access_time", TableInfo.Column("last_access_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // last_error_summary is the single nullable column in home_sync_meta.
        _columnsHomeSyncMeta.put("last_error_summary", TableInfo.Column("last_error_summary", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysHomeSyncMeta: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesHomeSyncMeta: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesHomeSyncMeta.add(TableInfo.Index("index_home_sync_meta_cache_key", false, listOf("cache_key"), listOf("ASC")))
        val _infoHomeSyncMeta: TableInfo = TableInfo("home_sync_meta", _columnsHomeSyncMeta, _foreignKeysHomeSyncMeta, _indicesHomeSyncMeta)
        val _existingHomeSyncMeta: TableInfo = TableInfo.read(connection, "home_sync_meta")
        if (!_infoHomeSyncMeta.equals(_existingHomeSyncMeta)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |home_sync_meta(com.brivelix.home.impl.data.local.entity.HomeSyncMetaEntity).
              | Expected:
              |""".trimMargin() + _infoHomeSyncMeta + """
              |
              | Found:
              |""".trimMargin() + _existingHomeSyncMeta)
        }
        // Expected layout of home_tab. tab_id has key position 0 because the key uses tab_key, and
        // tab_id is reached through the second index instead.
        val _columnsHomeTab: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsHomeTab.put("cache_key", TableInfo.Column("cache_key", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsHomeTab.put("tab_key", TableInfo.Column("tab_key", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsHomeTab.put("tab_id", TableInfo.Column("tab_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsHomeTab.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsHomeTab.put("is_product", TableInfo.Column("is_product", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsHomeTab.put("sort_index", TableInfo.Column("sort_index", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsHomeTab.put("update_time", TableInfo.Column("update_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsHomeTab.put("last_access_time", TableInfo.Column("last_access_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysHomeTab: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesHomeTab: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesHomeTab.add(TableInfo.Index("index_home_tab_cache_key", false, listOf("cache_key"), listOf("ASC")))
        // Both home_tab indexes are listed. If either is missing from the file, or carries other
        // columns, the comparison fails even when all the columns match.
        _indicesHomeTab.add(TableInfo.Index("index_home_tab_cache_key_tab_id", false, listOf("cache_key", "tab_id"), listOf("ASC", "ASC")))
        val _infoHomeTab: TableInfo = TableInfo("home_tab", _columnsHomeTab, _foreignKeysHomeTab, _indicesHomeTab)
        val _existingHomeTab: TableInfo = TableInfo.read(connection, "home_tab")
        if (!_infoHomeTab.equals(_existingHomeTab)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |home_tab(com.brivelix.home.impl.data.local.entity.HomeTabEntity).
              | Expected:
              |""".trimMargin() + _infoHomeTab + """
              |
              | Found:
              |""".trimMargin() + _existingHomeTab)
        }
        // Single-column key on message_id (position 1), with every other column at position 0. The
        // types must match exactly, such as measure_time being TEXT while the *_at_ms columns are
        // INTEGER.
        val _columnsIotOutbox: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsIotOutbox.put("message_id", TableInfo.Column("message_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsIotOutbox.put("device_id", TableInfo.Column("device_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsIotOutbox.put("device_mac", TableInfo.Column("device_mac", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsIotOutbox.put("server_product_id", TableInfo.Column("server_product_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsIotOutbox.put("measure_time", TableInfo.Column("measure_time", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsIotOutbox.put("collected_at_ms", TableInfo.Column("collected_at_ms", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsIotOutbox.put("measurement_request_json", TableInfo.Column("measurement_request_json", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsIotOutbox.put("telemetry_request_json", TableInfo.Column("telemetry_request_json", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsIotOutbox.put("indicators_json", TableInfo.Column("indicators_json", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // The two sync flags are NOT NULL INTEGER columns here, matching the 0/1 storage in the
        // DDL.
        _columnsIotOutbox.put("telemetry_synced", TableInfo.Column("telemetry_synced", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsIotOutbox.put("business_synced", TableInfo.Column("business_synced", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsIotOutbox.put("retry_count", TableInfo.Column("retry_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsIotOutbox.put("last_attempt_at_ms", TableInfo.Column("last_attempt_at_ms", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsIotOutbox.put("created_at_ms", TableInfo.Column("created_at_ms", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsIotOutbox.put("updated_at_ms", TableInfo.Column("updated_at_ms", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysIotOutbox: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesIotOutbox: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesIotOutbox.add(TableInfo.Index("index_iot_scale_measurement_outbox_device_id", false, listOf("device_id"), listOf("ASC")))
        // The two single-column outbox indexes, both non-unique and ascending. Their names match
        // the CREATE INDEX statements above.
        _indicesIotOutbox.add(TableInfo.Index("index_iot_scale_measurement_outbox_created_at_ms", false, listOf("created_at_ms"), listOf("ASC")))
        val _infoIotOutbox: TableInfo = TableInfo("iot_scale_measurement_outbox", _columnsIotOutbox, _foreignKeysIotOutbox, _indicesIotOutbox)
        val _existingIotOutbox: TableInfo = TableInfo.read(connection, "iot_scale_measurement_outbox")
        if (!_infoIotOutbox.equals(_existingIotOutbox)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |iot_scale_measurement_outbox(com.brivelix.iot.scale.impl.model.entity.ScaleMeasurementOutboxEntity).
              | Expected:
              |""".trimMargin() + _infoIotOutbox + """
              |
              | Found:
              |""".trimMargin() + _existingIotOutbox)
        }
        // Expected layout of tenant_token_session. center_user_id is typed INTEGER to match this
        // table's DDL, even though the tenant tables store the same-named column as TEXT.
        val _columnsTenantTokenSession: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // center_user_id is key position 1 and tenant_id is position 2, the same order as PRIMARY
        // KEY(center_user_id, tenant_id).
        _columnsTenantTokenSession.put("center_user_id", TableInfo.Column("center_user_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTenantTokenSession.put("tenant_id", TableInfo.Column("tenant_id", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTenantTokenSession.put("user_id", TableInfo.Column("user_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTenantTokenSession.put("access_token", TableInfo.Column("access_token", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTenantTokenSession.put("refresh_token", TableInfo.Column("refresh_token", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTenantTokenSession.put("expires_time", TableInfo.Column("expires_time", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTenantTokenSession.put("brivelix_open_id", TableInfo.Column("brivelix_open_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTenantTokenSession.put("brivelix_union_id", TableInfo.Column("brivelix_union_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTenantTokenSession.put("open_id", TableInfo.Column("open_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTenantTokenSession.put("union_id", TableInfo.Column("union_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTenantTokenSession.put("mobile", TableInfo.Column("mobile", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTenantTokenSession.put("app_auth_code", TableInfo.Column("app_auth_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTenantTokenSession.put("is_return", TableInfo.Column("is_return", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTenantTokenSession.put("updated_at_millis", TableInfo.Column("updated_at_millis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysTenantTokenSession: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesTenantTokenSession: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesTenantTokenSession.add(TableInfo.Index("index_tenant_token_session_center_user_id", false, listOf("center_user_id"), listOf("ASC")))
        _indicesTenantTokenSession.add(TableInfo.Index("index_tenant_token_session_tenant_id", false, listOf("tenant_id"), listOf("ASC")))
        val _infoTenantTokenSession: TableInfo = TableInfo("tenant_token_session", _columnsTenantTokenSession, _foreignKeysTenantTokenSession, _indicesTenantTokenSession)
        val _existingTenantTokenSession: TableInfo = TableInfo.read(connection, "tenant_token_session")
        if (!_infoTenantTokenSession.equals(_existingTenantTokenSession)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |tenant_token_session(com.brivelix.auth.impl.model.entity.TenantTokenSessionEntity).
              | Expected:
              |""".trimMargin() + _infoTenantTokenSession + """
              |
              | Found:
              |""".trimMargin() + _existingTenantTokenSession)
        }
        // Expected layout of tenant_current_selection: one key column plus the selected tenant id
        // and a timestamp, all NOT NULL.
        val _columnsTenantCurrentSelection: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // Being the only column with a key position, center_user_id alone identifies a row, which
        // enforces one selection per user.
        _columnsTenantCurrentSelection.put("center_user_id", TableInfo.Column("center_user_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTenantCurrentSelection.put("current_tenant_id", TableInfo.Column("current_tenant_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTenantCurrentSelection.put("updated_at_millis", TableInfo.Column("updated_at_millis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysTenantCurrentSelection: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesTenantCurrentSelection: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesTenantCurrentSelection.add(TableInfo.Index("index_tenant_current_selection_current_tenant_id", false, listOf("current_tenant_id"), listOf("ASC")))
        val _infoTenantCurrentSelection: TableInfo = TableInfo("tenant_current_selection", _columnsTenantCurrentSelection, _foreignKeysTenantCurrentSelection, _indicesTenantCurrentSelection)
        val _existingTenantCurrentSelection: TableInfo = TableInfo.read(connection, "tenant_current_selection")
        if (!_infoTenantCurrentSelection.equals(_existingTenantCurrentSelection)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |tenant_current_selection(com.brivelix.tenant.impl.model.entity.TenantCurrentSelectionEntity).
              | Expected:
              |""".trimMargin() + _infoTenantCurrentSelection + """
              |
              | Found:
              |""".trimMargin() + _existingTenantCurrentSelection)
        }
        // Expected layout of tenant_record. Only the two key columns and the two required
        // timestamps have NOT NULL set to true, and the rest may hold NULL.
        val _columnsTenantRecord: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsTenantRecord.put("center_user_id", TableInfo.Column("center_user_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTenantRecord.put("tenant_id", TableInfo.Column("tenant_id", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTenantRecord.put("name", TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTenantRecord.put("logo_url", TableInfo.Column("logo_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTenantRecord.put("store_id", TableInfo.Column("store_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTenantRecord.put("gateway_raw_value", TableInfo.Column("gateway_raw_value", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTenantRecord.put("tenant_type", TableInfo.Column("tenant_type", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTenantRecord.put("tenant_company_name", TableInfo.Column("tenant_company_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTenantRecord.put("hotline", TableInfo.Column("hotline", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTenantRecord.put("remote_status", TableInfo.Column("remote_status", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTenantRecord.put("is_new", TableInfo.Column("is_new", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTenantRecord.put("created_at_millis", TableInfo.Column("created_at_millis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTenantRecord.put("updated_at_millis", TableInfo.Column("updated_at_millis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTenantRecord.put("last_remote_sync_at_millis", TableInfo.Column("last_remote_sync_at_millis", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTenantRecord.put("store_address", TableInfo.Column("store_address", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTenantRecord.put("store_manager_avatar", TableInfo.Column("store_manager_avatar", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTenantRecord.put("store_manager_nickname", TableInfo.Column("store_manager_nickname", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysTenantRecord: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesTenantRecord: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesTenantRecord.add(TableInfo.Index("index_tenant_record_center_user_id", false, listOf("center_user_id"), listOf("ASC")))
        _indicesTenantRecord.add(TableInfo.Index("index_tenant_record_tenant_id", false, listOf("tenant_id"), listOf("ASC")))
        // Third index of tenant_record, on the nullable remote_status column. Rows where it is
        // NULL are still stored in the index.
        _indicesTenantRecord.add(TableInfo.Index("index_tenant_record_remote_status", false, listOf("remote_status"), listOf("ASC")))
        val _infoTenantRecord: TableInfo = TableInfo("tenant_record", _columnsTenantRecord, _foreignKeysTenantRecord, _indicesTenantRecord)
        val _existingTenantRecord: TableInfo = TableInfo.read(connection, "tenant_record")
        if (!_infoTenantRecord.equals(_existingTenantRecord)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |tenant_record(com.brivelix.tenant.impl.model.entity.TenantEntity).
              | Expected:
              |""".trimMargin() + _infoTenantRecord + """
              |
              | Found:
              |""".trimMargin() + _existingTenantRecord)
        }
        // Reached only when all twelve tables matched. The null message goes with success.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    // Room keeps this delegate and calls its hooks itself; the object holds no state of its own
    // between calls.
    return _openDelegate
  }

  /**
   * Builds the tracker that Room uses to tell observers when tables change. Only the tables named
   * here are watched, so a new table left out of the list would never notify its observers.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    // Empty because the schema has no FTS shadow tables and no views, so the two maps below add no
    // extra table relationships.
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, MutableSet<String>> = mutableMapOf()
    // The list of table names must match the tables in createAllTables. room_master_table is
    // deliberately not in it.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "app_meta", "home_banner", "home_feature_floor", "home_feed", "home_feed_remote_key", "home_king_kong", "home_sync_meta", "home_tab", "iot_scale_measurement_outbox", "tenant_token_session", "tenant_current_selection", "tenant_record")
  }

  /**
   * Deletes the rows of all twelve entity tables but keeps the tables, their indexes and
   * room_master_table, so the schema and its version stay valid afterwards.
   */
  public override fun clearAllTables() {
    // The false flag tells Room there are no foreign keys to defer while clearing, which is true
    // of this schema because every foreign-key set in onValidateSchema is empty.
    super.performClear(false, "app_meta", "home_banner", "home_feature_floor", "home_feed", "home_feed_remote_key", "home_king_kong", "home_sync_meta", "home_tab", "iot_scale_measurement_outbox", "tenant_token_session", "tenant_current_selection", "tenant_record")
  }

  /**
   * Maps each DAO interface to the type converters its implementation uses. Room checks this map
   * against the converters given to the database builder and fails when a required one was not
   * supplied.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    // Each entry asks the DAO implementation's companion for its own list, so this map stays
    // correct when a DAO's converter needs change.
    _typeConvertersMap.put(AppMetaDao::class, AppMetaDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(HomeDao::class, HomeDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ScaleMeasurementOutboxDao::class, ScaleMeasurementOutboxDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(TenantTokenSessionDao::class, TenantTokenSessionDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(TenantDao::class, TenantDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(TenantCurrentSelectionDao::class, TenantCurrentSelectionDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * No auto-migration specs are required, so the returned set is empty.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  /**
   * No auto-migrations are declared for this schema, so the list is empty and any upgrade path has
   * to come from Migration objects given to the builder instead.
   */
  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Reading value triggers the lazy initializer the first time and returns the cached instance
   * afterwards.
   */
  public override fun appMetaDao(): AppMetaDao = _appMetaDao.value

  public override fun homeDao(): HomeDao = _homeDao.value

  /**
   * Same lazy pattern as the other accessors: one outbox DAO per database instance.
   */
  public override fun scaleMeasurementOutboxDao(): ScaleMeasurementOutboxDao =
      _scaleMeasurementOutboxDao.value

  /**
   * The returned DAO is bound to this database and is shared by every caller.
   */
  public override fun tenantTokenSessionDao(): TenantTokenSessionDao = _tenantTokenSessionDao.value

  public override fun tenantDao(): TenantDao = _tenantDao.value

  /**
   * Last of the accessors, resolving to the lazily built tenant-selection DAO.
   */
  public override
      fun tenantCurrentSelectionDao(): TenantCurrentSelectionDao = _tenantCurrentSelectionDao.value
}
