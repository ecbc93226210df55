/*
 * Provides a Room database holding only the tables tenant_token_session, tenant_current_selection
 * and tenant_record, written by hand in the form of Room's generated code. AuthTestDataBase
 * exposes the three committed DAO implementations, each built on this database.
 * AuthTestDataBase_Impl supplies the open delegate that creates the tables, the invalidation
 * tracker, and the empty sets of converters and migrations Room asks for.
 * Room.inMemoryDatabaseBuilder finds the implementation by the class name plus _Impl, so the two
 * names must stay paired.
 */
package com.brivelix.auth

import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import com.brivelix.auth.impl.dao.TenantTokenSessionDao
import com.brivelix.auth.impl.dao.TenantTokenSessionDao_Impl
import com.brivelix.tenant.impl.dao.TenantCurrentSelectionDao
import com.brivelix.tenant.impl.dao.TenantCurrentSelectionDao_Impl
import com.brivelix.tenant.impl.dao.TenantDao
import com.brivelix.tenant.impl.dao.TenantDao_Impl
import kotlin.reflect.KClass

/**
 * The three tenant tables of the app's AppDataBase (same schema as its generated AppDataBase_Impl), for tests that
 * run the area's committed DAO implementations without the whole app database.
 */
abstract class AuthTestDataBase : RoomDatabase() {
    /**
     * Each DAO is created once, on first use, and shared after that.
     */
    val tenantDao: TenantDao by lazy { TenantDao_Impl(this) }
    val tenantTokenSessionDao: TenantTokenSessionDao by lazy { TenantTokenSessionDao_Impl(this) }
    val tenantCurrentSelectionDao: TenantCurrentSelectionDao by lazy { TenantCurrentSelectionDao_Impl(this) }
}

class AuthTestDataBase_Impl : AuthTestDataBase() {
    /**
     * Version 1, with the same constant as both identity hash and legacy hash; createAllTables
     * writes that constant into room_master_table, so a database this delegate creates matches its
     * own identity.
     */
    override fun createOpenDelegate(): RoomOpenDelegate = object : RoomOpenDelegate(1, HASH, HASH) {
        override fun createAllTables(connection: SQLiteConnection) {
            // Column names, types and keys must match what TenantTokenSessionDao_Impl reads and
            // writes; the key on (center_user_id, tenant_id) keeps at most one session per user
            // and tenant.
            connection.execSQL("CREATE TABLE IF NOT EXISTS `tenant_token_session` (`center_user_id` INTEGER NOT NULL, `tenant_id` TEXT NOT NULL, `user_id` INTEGER, `access_token` TEXT NOT NULL, `refresh_token` TEXT, `expires_time` INTEGER, `brivelix_open_id` TEXT, `brivelix_union_id` TEXT, `open_id` TEXT, `union_id` TEXT, `mobile` TEXT, `app_auth_code` TEXT, `is_return` INTEGER, `updated_at_millis` INTEGER NOT NULL, PRIMARY KEY(`center_user_id`, `tenant_id`))")
            // One current selection per center user.
            connection.execSQL("CREATE TABLE IF NOT EXISTS `tenant_current_selection` (`center_user_id` TEXT NOT NULL, `current_tenant_id` TEXT NOT NULL, `updated_at_millis` INTEGER NOT NULL, PRIMARY KEY(`center_user_id`))")
            connection.execSQL("CREATE TABLE IF NOT EXISTS `tenant_record` (`center_user_id` TEXT NOT NULL, `tenant_id` TEXT NOT NULL, `name` TEXT, `logo_url` TEXT, `store_id` TEXT, `gateway_raw_value` TEXT, `tenant_type` INTEGER, `tenant_company_name` TEXT, `hotline` TEXT, `remote_status` INTEGER, `is_new` INTEGER, `created_at_millis` INTEGER NOT NULL, `updated_at_millis` INTEGER NOT NULL, `last_remote_sync_at_millis` INTEGER, `store_address` TEXT, `store_manager_avatar` TEXT, `store_manager_nickname` TEXT, PRIMARY KEY(`center_user_id`, `tenant_id`))")
            // room_master_table holds the identity hash, in the way Room's generated schemas store
            // it.
            connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
            connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '$HASH')")
        }

        override fun dropAllTables(connection: SQLiteConnection) {
            // Drops the tables in TABLES; room_master_table is not among them.
            TABLES.forEach { connection.execSQL("DROP TABLE IF EXISTS `$it`") }
        }

        override fun onCreate(connection: SQLiteConnection) {}
        // Starts the invalidation tracker on each open, so queries that observe these tables hear
        // of changes.
        override fun onOpen(connection: SQLiteConnection) { internalInitInvalidationTracker(connection) }
        override fun onPreMigrate(connection: SQLiteConnection) {}
        override fun onPostMigrate(connection: SQLiteConnection) {}
        // Accepts any schema without checking it.
        override fun onValidateSchema(connection: SQLiteConnection): ValidationResult = ValidationResult(true, null)
    }

    /**
     * Tracks the three tables in TABLES, with both maps left empty.
     */
    override fun createInvalidationTracker(): InvalidationTracker =
        InvalidationTracker(this, mutableMapOf(), mutableMapOf(), *TABLES)

    override fun clearAllTables() {
        // false tells Room there are no foreign keys to switch off for the clear, which matches
        // the tables above, none of which declares one.
        super.performClear(false, *TABLES)
    }

    override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> = emptyMap()
    override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> = emptySet()
    override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> =
        emptyList()

    private companion object {
        const val HASH = "a17e5d0c3b1f4e2a9c6d8b7e0f1a2b3c"
        // Read by dropAllTables, the invalidation tracker and clearAllTables, so a new table has
        // to be added here as well as in createAllTables.
        val TABLES = arrayOf("tenant_token_session", "tenant_current_selection", "tenant_record")
    }
}
