/*
 * Defines the app-wide Room database file yue_home.db, which holds tenant, token session, home
 * page cache, scale measurement outbox and app metadata tables, along with the SQL that upgrades
 * older files step by step to version 8. Callers must run initialize(context) before
 * getInstance(), and getInstance throws until that has happened. initialize builds the database
 * once under a lock and stores it in a volatile field, so every later call and read shares one
 * instance. Upgrades run the registered migrations in version order. When no registered path
 * covers the stored version, Room may recreate the database, and the stored data is lost.
 */
package com.brivelix.yuehome.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.brivelix.auth.impl.dao.TenantTokenSessionDao
import com.brivelix.auth.impl.model.entity.TenantTokenSessionEntity
import com.brivelix.home.impl.data.local.dao.HomeDao
import com.brivelix.home.impl.data.local.entity.HomeBannerEntity
import com.brivelix.home.impl.data.local.entity.HomeFeatureFloorEntity
import com.brivelix.home.impl.data.local.entity.HomeFeedEntity
import com.brivelix.home.impl.data.local.entity.HomeFeedRemoteKeyEntity
import com.brivelix.home.impl.data.local.entity.HomeKingKongEntity
import com.brivelix.home.impl.data.local.entity.HomeSyncMetaEntity
import com.brivelix.home.impl.data.local.entity.HomeTabEntity
import com.brivelix.iot.scale.impl.dao.ScaleMeasurementOutboxDao
import com.brivelix.iot.scale.impl.model.entity.ScaleMeasurementOutboxEntity
import com.brivelix.tenant.impl.dao.TenantCurrentSelectionDao
import com.brivelix.tenant.impl.dao.TenantDao
import com.brivelix.tenant.impl.model.entity.TenantCurrentSelectionEntity
import com.brivelix.tenant.impl.model.entity.TenantEntity
import com.brivelix.yuehome.database.dao.AppMetaDao
import com.brivelix.yuehome.database.entity.AppMetaEntity

/**
 * App-global persistence entry for unrelated data across modules.
 */
@Database(
    entities = [
        TenantEntity::class,
        TenantTokenSessionEntity::class,
        TenantCurrentSelectionEntity::class,
        HomeBannerEntity::class,
        HomeKingKongEntity::class,
        HomeFeatureFloorEntity::class,
        HomeTabEntity::class,
        HomeFeedEntity::class,
        HomeFeedRemoteKeyEntity::class,
        HomeSyncMetaEntity::class,
        ScaleMeasurementOutboxEntity::class,
        AppMetaEntity::class
    ],
    version = 8,
    exportSchema = false
)
/**
 * Room generates the implementation of this class and of each DAO accessor. After any migration,
 * Room checks that the resulting tables match the entities listed in the annotation, so each
 * migration's column names, types, nullability, keys and indexes must mirror those entity
 * definitions.
 */
abstract class AppDataBase : RoomDatabase() {
    /**
     * Each accessor returns a Room-generated DAO bound to this database, covering the tenant,
     * token session, current selection, home cache, measurement outbox and app metadata tables.
     */
    abstract fun tenantDao(): TenantDao

    abstract fun tenantTokenSessionDao(): TenantTokenSessionDao

    abstract fun tenantCurrentSelectionDao(): TenantCurrentSelectionDao

    abstract fun homeDao(): HomeDao

    abstract fun scaleMeasurementOutboxDao(): ScaleMeasurementOutboxDao

    abstract fun appMetaDao(): AppMetaDao

    companion object {
        /**
         * File name inside the app's database directory; AssistantDataBase opens a different file,
         * so the two databases keep separate tables.
         */
        private const val DATABASE_NAME = "yue_home.db"

        /**
         * Adds the two home cache tables that did not exist in version 1. Each row is keyed by
         * cache_key plus the entry position, so one cache_key owns many rows, and the cache_key
         * index serves lookups filtered by that key. IF NOT EXISTS keeps the step from failing
         * when a table is already present.
         */
        private val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS `home_king_kong` (
                        `cache_key` TEXT NOT NULL,
                        `entry_id` INTEGER NOT NULL,
                        `title` TEXT NOT NULL,
                        `icon_url` TEXT NOT NULL,
                        `target_url` TEXT,
                        `jump_type` INTEGER,
                        `jump_target` TEXT,
                        `sort_index` INTEGER NOT NULL,
                        `update_time` INTEGER NOT NULL,
                        `last_access_time` INTEGER NOT NULL,
                        PRIMARY KEY(`cache_key`, `entry_id`)
                    )
                    """.trimIndent()
                )
                db.execSQL(
                    """
                    CREATE INDEX IF NOT EXISTS `index_home_king_kong_cache_key`
                    ON `home_king_kong` (`cache_key`)
                    """.trimIndent()
                )
                // Feature floor entries are keyed by floor_no and entry_no within a cache_key, so
                // for example floor 2 entry 0 and floor 2 entry 1 are separate rows under the same
                // key.
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS `home_feature_floor` (
                        `cache_key` TEXT NOT NULL,
                        `floor_no` INTEGER NOT NULL,
                        `entry_no` INTEGER NOT NULL,
                        `entry_id` INTEGER NOT NULL,
                        `floor_title` TEXT,
                        `floor_background_url` TEXT,
                        `title` TEXT NOT NULL,
                        `subtitle` TEXT,
                        `icon_url` TEXT NOT NULL,
                        `entry_background_url` TEXT,
                        `target_url` TEXT,
                        `jump_type` INTEGER,
                        `jump_target` TEXT,
                        `sort_index` INTEGER NOT NULL,
                        `update_time` INTEGER NOT NULL,
                        `last_access_time` INTEGER NOT NULL,
                        PRIMARY KEY(`cache_key`, `floor_no`, `entry_no`)
                    )
                    """.trimIndent()
                )
                db.execSQL(
                    """
                    CREATE INDEX IF NOT EXISTS `index_home_feature_floor_cache_key`
                    ON `home_feature_floor` (`cache_key`)
                    """.trimIndent()
                )
            }
        }

        /**
         * Creates the measurement outbox keyed by message_id, with the JSON payloads stored as
         * TEXT, where only telemetry_request_json may be NULL. The indexes on device_id and
         * created_at_ms serve queries that filter by device or order by creation time.
         */
        private val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS `iot_scale_measurement_outbox` (
                        `message_id` TEXT NOT NULL,
                        `device_id` TEXT NOT NULL,
                        `device_mac` TEXT NOT NULL,
                        `server_product_id` TEXT NOT NULL,
                        `measure_time` TEXT NOT NULL,
                        `collected_at_ms` INTEGER NOT NULL,
                        `measurement_request_json` TEXT NOT NULL,
                        `telemetry_request_json` TEXT,
                        `indicators_json` TEXT NOT NULL,
                        `telemetry_synced` INTEGER NOT NULL,
                        `business_synced` INTEGER NOT NULL,
                        `retry_count` INTEGER NOT NULL,
                        `last_attempt_at_ms` INTEGER NOT NULL,
                        `created_at_ms` INTEGER NOT NULL,
                        `updated_at_ms` INTEGER NOT NULL,
                        PRIMARY KEY(`message_id`)
                    )
                    """.trimIndent()
                )
                db.execSQL(
                    """
                    CREATE INDEX IF NOT EXISTS `index_iot_scale_measurement_outbox_device_id`
                    ON `iot_scale_measurement_outbox` (`device_id`)
                    """.trimIndent()
                )
                db.execSQL(
                    """
                    CREATE INDEX IF NOT EXISTS `index_iot_scale_measurement_outbox_created_at_ms`
                    ON `iot_scale_measurement_outbox` (`created_at_ms`)
                    """.trimIndent()
                )
            }
        }

        /**
         * Changes center_user_id to INTEGER. SQLite cannot alter a column's type in place, so the
         * table is rebuilt: create a copy with the new schema, copy every row, drop the old table,
         * then rename the copy. The steps must stay in this order, because the rename needs the
         * old name to be free.
         */
        internal val MIGRATION_3_4 = object : Migration(3, 4) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL(
                    """
                    CREATE TABLE `tenant_token_session_new` (
                        `center_user_id` INTEGER NOT NULL,
                        `tenant_id` TEXT NOT NULL,
                        `user_id` INTEGER,
                        `access_token` TEXT NOT NULL,
                        `refresh_token` TEXT,
                        `expires_time` INTEGER,
                        `brivelix_open_id` TEXT,
                        `brivelix_union_id` TEXT,
                        `open_id` TEXT,
                        `union_id` TEXT,
                        `mobile` TEXT,
                        `app_auth_code` TEXT,
                        `is_return` INTEGER,
                        `updated_at_millis` INTEGER NOT NULL,
                        PRIMARY KEY(`center_user_id`, `tenant_id`)
                    )
                    """.trimIndent()
                )
                // CAST turns stored text such as '1024' into 1024, and text with no leading number
                // becomes 0. The copy is a plain INSERT, so rows must stay unique on
                // center_user_id plus tenant_id after casting; a collision aborts the migration.
                db.execSQL(
                    """
                    INSERT INTO `tenant_token_session_new` (
                        `center_user_id`,
                        `tenant_id`,
                        `user_id`,
                        `access_token`,
                        `refresh_token`,
                        `expires_time`,
                        `brivelix_open_id`,
                        `brivelix_union_id`,
                        `open_id`,
                        `union_id`,
                        `mobile`,
                        `app_auth_code`,
                        `is_return`,
                        `updated_at_millis`
                    )
                    SELECT
                        CAST(`center_user_id` AS INTEGER),
                        `tenant_id`,
                        `user_id`,
                        `access_token`,
                        `refresh_token`,
                        `expires_time`,
                        `brivelix_open_id`,
                        `brivelix_union_id`,
                        `open_id`,
                        `union_id`,
                        `mobile`,
                        `app_auth_code`,
                        `is_return`,
                        `updated_at_millis`
                    FROM `tenant_token_session`
                    """.trimIndent()
                )
                db.execSQL("DROP TABLE `tenant_token_session`")
                db.execSQL("ALTER TABLE `tenant_token_session_new` RENAME TO `tenant_token_session`")
                // Dropping the old table also dropped its indexes, so both are recreated on the
                // renamed table; no IF NOT EXISTS is needed because none can remain.
                db.execSQL(
                    """
                    CREATE INDEX `index_tenant_token_session_center_user_id`
                    ON `tenant_token_session` (`center_user_id`)
                    """.trimIndent()
                )
                db.execSQL(
                    """
                    CREATE INDEX `index_tenant_token_session_tenant_id`
                    ON `tenant_token_session` (`tenant_id`)
                    """.trimIndent()
                )
            }
        }

        /**
         * Adds token_source to both home cache tables. SQLite only accepts a NOT NULL column added
         * by ALTER TABLE when it has a default, so every existing row is filled with 'CENTER'.
         */
        internal val MIGRATION_4_5 = object : Migration(4, 5) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL(
                    """
                    ALTER TABLE `home_king_kong`
                    ADD COLUMN `token_source` TEXT NOT NULL DEFAULT 'CENTER'
                    """.trimIndent()
                )
                db.execSQL(
                    """
                    ALTER TABLE `home_feature_floor`
                    ADD COLUMN `token_source` TEXT NOT NULL DEFAULT 'CENTER'
                    """.trimIndent()
                )
            }
        }

        /**
         * Replaces the numeric tab_id key of the three home tab tables with a text tab_key, built
         * from tab_id, the trimmed name and the kind, joined by '#'. The new tables are created
         * and filled first, while all old tables still exist, and the sync metadata is rewritten
         * next. Only then are the old tables dropped and the new ones renamed, because every copy
         * reads the old home_tab to build its key.
         */
        internal val MIGRATION_5_6 = object : Migration(5, 6) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL(
                    """
                    CREATE TABLE `home_tab_new` (
                        `cache_key` TEXT NOT NULL,
                        `tab_key` TEXT NOT NULL,
                        `tab_id` INTEGER NOT NULL,
                        `name` TEXT NOT NULL,
                        `is_product` INTEGER NOT NULL,
                        `sort_index` INTEGER NOT NULL,
                        `update_time` INTEGER NOT NULL,
                        `last_access_time` INTEGER NOT NULL,
                        PRIMARY KEY(`cache_key`, `tab_key`)
                    )
                    """.trimIndent()
                )
                db.execSQL(
                    """
                    CREATE TABLE `home_feed_new` (
                        `cache_key` TEXT NOT NULL,
                        `tab_key` TEXT NOT NULL,
                        `tab_id` INTEGER NOT NULL,
                        `item_id` TEXT NOT NULL,
                        `title` TEXT NOT NULL,
                        `subtitle` TEXT NOT NULL,
                        `image_url` TEXT,
                        `cover_width` INTEGER,
                        `cover_height` INTEGER,
                        `content_type` INTEGER NOT NULL,
                        `recommend_display_type` INTEGER,
                        `recommend_items_json` TEXT,
                        `sort_index` INTEGER NOT NULL,
                        `update_time` INTEGER NOT NULL,
                        PRIMARY KEY(`cache_key`, `tab_key`, `item_id`)
                    )
                    """.trimIndent()
                )
                db.execSQL(
                    """
                    CREATE TABLE `home_feed_remote_key_new` (
                        `cache_key` TEXT NOT NULL,
                        `tab_key` TEXT NOT NULL,
                        `tab_id` INTEGER NOT NULL,
                        `next_page_no` INTEGER NOT NULL,
                        `next_fill_offset` INTEGER,
                        `end_of_pagination_reached` INTEGER NOT NULL,
                        `update_time` INTEGER NOT NULL,
                        PRIMARY KEY(`cache_key`, `tab_key`)
                    )
                    """.trimIndent()
                )
                // Example: tab_id 12, name ' Hot ' and is_product 0 give '12#Hot#normal'. With
                // is_product 1, or with a trimmed name equal to '商品', the suffix becomes
                // 'product'. INSERT OR REPLACE means that when two old rows produce the same
                // cache_key and tab_key, only one of them is kept.
                db.execSQL(
                    """
                    INSERT OR REPLACE INTO `home_tab_new` (
                        `cache_key`,
                        `tab_key`,
                        `tab_id`,
                        `name`,
                        `is_product`,
                        `sort_index`,
                        `update_time`,
                        `last_access_time`
                    )
                    SELECT
                        `cache_key`,
                        CAST(`tab_id` AS TEXT) || '#' || TRIM(`name`) || '#' ||
                            CASE
                                WHEN `is_product` != 0 OR TRIM(`name`) = '商品' THEN 'product'
                                ELSE 'normal'
                            END,
                        `tab_id`,
                        `name`,
                        `is_product`,
                        `sort_index`,
                        `update_time`,
                        `last_access_time`
                    FROM `home_tab`
                    """.trimIndent()
                )
                // Each feed row takes the tab_key of the tab with the same cache_key and tab_id,
                // and LIMIT 1 picks a single match if several exist. When no tab matches, COALESCE
                // falls back to a key such as '7#unknown#normal' for tab_id 7. The row is then
                // kept instead of failing the NOT NULL tab_key column.
                db.execSQL(
                    """
                    INSERT OR REPLACE INTO `home_feed_new` (
                        `cache_key`,
                        `tab_key`,
                        `tab_id`,
                        `item_id`,
                        `title`,
                        `subtitle`,
                        `image_url`,
                        `cover_width`,
                        `cover_height`,
                        `content_type`,
                        `recommend_display_type`,
                        `recommend_items_json`,
                        `sort_index`,
                        `update_time`
                    )
                    SELECT
                        `home_feed`.`cache_key`,
                        COALESCE(
                            (
                                SELECT CAST(`home_tab`.`tab_id` AS TEXT) || '#' || TRIM(`home_tab`.`name`) || '#' ||
                                    CASE
                                        WHEN `home_tab`.`is_product` != 0 OR TRIM(`home_tab`.`name`) = '商品' THEN 'product'
                                        ELSE 'normal'
                                    END
                                FROM `home_tab`
                                WHERE `home_tab`.`cache_key` = `home_feed`.`cache_key`
                                AND `home_tab`.`tab_id` = `home_feed`.`tab_id`
                                LIMIT 1
                            ),
                            CAST(`home_feed`.`tab_id` AS TEXT) || '#unknown#normal'
                        ),
                        `home_feed`.`tab_id`,
                        `home_feed`.`item_id`,
                        `home_feed`.`title`,
                        `home_feed`.`subtitle`,
                        `home_feed`.`image_url`,
                        `home_feed`.`cover_width`,
                        `home_feed`.`cover_height`,
                        `home_feed`.`content_type`,
                        `home_feed`.`recommend_display_type`,
                        `home_feed`.`recommend_items_json`,
                        `home_feed`.`sort_index`,
                        `home_feed`.`update_time`
                    FROM `home_feed`
                    """.trimIndent()
                )
                // Remote paging keys use the same tab_key derivation as feed rows, so a feed row
                // and its paging state still point at the same key after the upgrade.
                db.execSQL(
                    """
                    INSERT OR REPLACE INTO `home_feed_remote_key_new` (
                        `cache_key`,
                        `tab_key`,
                        `tab_id`,
                        `next_page_no`,
                        `next_fill_offset`,
                        `end_of_pagination_reached`,
                        `update_time`
                    )
                    SELECT
                        `home_feed_remote_key`.`cache_key`,
                        COALESCE(
                            (
                                SELECT CAST(`home_tab`.`tab_id` AS TEXT) || '#' || TRIM(`home_tab`.`name`) || '#' ||
                                    CASE
                                        WHEN `home_tab`.`is_product` != 0 OR TRIM(`home_tab`.`name`) = '商品' THEN 'product'
                                        ELSE 'normal'
                                    END
                                FROM `home_tab`
                                WHERE `home_tab`.`cache_key` = `home_feed_remote_key`.`cache_key`
                                AND `home_tab`.`tab_id` = `home_feed_remote_key`.`tab_id`
                                LIMIT 1
                            ),
                            CAST(`home_feed_remote_key`.`tab_id` AS TEXT) || '#unknown#normal'
                        ),
                        `home_feed_remote_key`.`tab_id`,
                        `home_feed_remote_key`.`next_page_no`,
                        `home_feed_remote_key`.`next_fill_offset`,
                        `home_feed_remote_key`.`end_of_pagination_reached`,
                        `home_feed_remote_key`.`update_time`
                    FROM `home_feed_remote_key`
                    """.trimIndent()
                )
                // For FEED rows, sub_key held the tab id as text, and it is replaced by the
                // matching tab's tab_key, so '12' becomes for example '12#Hot#normal'. When no tab
                // matches, COALESCE keeps the old sub_key unchanged. Rows in other sections are
                // not touched.
                db.execSQL(
                    """
                    UPDATE `home_sync_meta`
                    SET `sub_key` = COALESCE(
                        (
                            SELECT CAST(`home_tab`.`tab_id` AS TEXT) || '#' || TRIM(`home_tab`.`name`) || '#' ||
                                CASE
                                    WHEN `home_tab`.`is_product` != 0 OR TRIM(`home_tab`.`name`) = '商品' THEN 'product'
                                    ELSE 'normal'
                                END
                            FROM `home_tab`
                            WHERE `home_tab`.`cache_key` = `home_sync_meta`.`cache_key`
                            AND `home_tab`.`tab_id` = CAST(`home_sync_meta`.`sub_key` AS INTEGER)
                            LIMIT 1
                        ),
                        `home_sync_meta`.`sub_key`
                    )
                    WHERE `section` = 'FEED'
                    """.trimIndent()
                )
                // The old tables are dropped before renaming because the new names must be free,
                // and their indexes go with them.
                db.execSQL("DROP TABLE `home_feed`")
                db.execSQL("DROP TABLE `home_feed_remote_key`")
                db.execSQL("DROP TABLE `home_tab`")
                db.execSQL("ALTER TABLE `home_feed_new` RENAME TO `home_feed`")
                db.execSQL("ALTER TABLE `home_feed_remote_key_new` RENAME TO `home_feed_remote_key`")
                db.execSQL("ALTER TABLE `home_tab_new` RENAME TO `home_tab`")
                // The indexes are recreated to match the entity definitions Room validates
                // against; the feed index now covers cache_key together with tab_key.
                db.execSQL(
                    """
                    CREATE INDEX IF NOT EXISTS `index_home_feed_cache_key_tab_key`
                    ON `home_feed` (`cache_key`, `tab_key`)
                    """.trimIndent()
                )
                db.execSQL(
                    """
                    CREATE INDEX IF NOT EXISTS `index_home_feed_remote_key_cache_key`
                    ON `home_feed_remote_key` (`cache_key`)
                    """.trimIndent()
                )
                db.execSQL(
                    """
                    CREATE INDEX IF NOT EXISTS `index_home_tab_cache_key`
                    ON `home_tab` (`cache_key`)
                    """.trimIndent()
                )
                db.execSQL(
                    """
                    CREATE INDEX IF NOT EXISTS `index_home_tab_cache_key_tab_id`
                    ON `home_tab` (`cache_key`, `tab_id`)
                    """.trimIndent()
                )
            }
        }

        /**
         * Adds three nullable TEXT columns to tenant_record; existing rows read NULL for them, so
         * no data copy is needed.
         */
        internal val MIGRATION_6_7 = object : Migration(6, 7) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE `tenant_record` ADD COLUMN `store_address` TEXT")
                db.execSQL("ALTER TABLE `tenant_record` ADD COLUMN `store_manager_avatar` TEXT")
                db.execSQL("ALTER TABLE `tenant_record` ADD COLUMN `store_manager_nickname` TEXT")
            }
        }

        /**
         * An empty migration still gives Room a registered 7-to-8 step, so databases at version 7
         * are upgraded in place instead of falling back to a destructive rebuild.
         */
        internal val MIGRATION_7_8 = object : Migration(7, 8) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Version bump only; no schema change.
            }
        }

        @Volatile
        private var INSTANCE: AppDataBase? = null
        private val initializeLock = Any()

        /**
         * Returns the instance from the unlocked read when it is set. Otherwise it reads again
         * under the lock, which waits for any initialize already in progress, and throws
         * IllegalStateException if initialize has never completed.
         */
        fun getInstance(): AppDataBase {
            return INSTANCE ?: synchronized(initializeLock) { INSTANCE }
            ?: error("AppDataBase has not been initialized.")
        }

        /**
         * Double-checked: the first check skips the lock once the database exists, and the second,
         * under the lock, stops two racing callers from both building it. Only the first call's
         * context is used, and later calls return with no effect.
         */
        fun initialize(context: Context) {
            if (INSTANCE != null) return
            synchronized(initializeLock) {
                if (INSTANCE != null) return
                INSTANCE = createDatabase(context)
            }
        }

        /**
         * Uses the application context so the database does not keep a reference to an Activity or
         * other short-lived context passed to initialize. Room applies the registered steps in
         * order from the stored version, so a version 5 file runs 5 to 6, 6 to 7 and 7 to 8. With
         * fallbackToDestructiveMigration(true), a stored version that no chain reaches, such as a
         * downgrade, makes Room drop all tables and recreate them empty.
         */
        private fun createDatabase(context: Context): AppDataBase {
            val appContext = context.applicationContext
            return Room.databaseBuilder(
                appContext,
                AppDataBase::class.java,
                DATABASE_NAME
            )
                .addMigrations(
                    MIGRATION_1_2,
                    MIGRATION_2_3,
                    MIGRATION_3_4,
                    MIGRATION_4_5,
                    MIGRATION_5_6,
                    MIGRATION_6_7,
                    MIGRATION_7_8
                )
                .fallbackToDestructiveMigration(true)
                .build()
        }
    }
}
