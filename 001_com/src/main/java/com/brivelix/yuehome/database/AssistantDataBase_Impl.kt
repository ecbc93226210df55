/*
 * Defines the Room database for the assistant data: it creates six tables, checks them on open and
 * hands out the single DAO. Room calls createOpenDelegate to get a delegate that builds the schema
 * on a fresh file, writes the identity hash into room_master_table, drops and rebuilds tables when
 * asked, and compares each live table against the expected layout before the database is used.
 * createInvalidationTracker and clearAllTables both work from the same six table names, so a table
 * added to createAllTables must also be added to both lists and to onValidateSchema. The DAO is
 * built lazily on the first assistantDao() call and reused after that.
 */
package com.brivelix.yuehome.database

import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection

import com.brivelix.assistant.impl.data.AssistantDao
import com.brivelix.assistant.impl.data.AssistantDao_Impl

import kotlin.reflect.KClass

/**
 * Concrete AssistantDataBase whose overrides supply the table definitions, change tracking,
 * clearing and converter wiring. The suppressions cover the casts, deprecated calls and
 * underscore-prefixed local names used below.
 */
@Suppress("CanBeParameter", "DEPRECATION", "CAST_NEVER_SUCCEEDS", "LocalVariableName")
class AssistantDataBase_Impl : AssistantDataBase() {
    /**
     * The lazy delegate builds one AssistantDao_Impl on first access and returns that same
     * instance afterwards. Kotlin's default lazy mode is synchronized, so callers on different
     * threads share one DAO.
     */
    private val _assistantDao by lazy { AssistantDao_Impl(this as RoomDatabase) }

    /**
     * Returns the delegate Room uses to create, drop, migrate and validate the schema. Each
     * callback receives the open SQLiteConnection.
     */
    override fun createOpenDelegate(): RoomOpenDelegate {
        // The first argument is the schema version, 1. The first hash string must equal the value
        // inserted into room_master_table in createAllTables, because a later open compares the
        // stored hash with this one.
        val _openDelegate = object : RoomOpenDelegate(1, "62ac7e08bceda050f59c55d04c159a23", "b725003d100b3d37287aa36980f950e3") {
            // Every CREATE uses IF NOT EXISTS, so running it against tables that already exist
            // changes nothing. No table declares a foreign key, so SQLite does not check that
            // checklistId or groupId refer to an existing parent row. Deleting a parent therefore
            // leaves its child rows in place.
            override fun createAllTables(connection: SQLiteConnection) {
                connection.execSQL("CREATE TABLE IF NOT EXISTS `assistant_calendar` (`id` TEXT NOT NULL, `title` TEXT NOT NULL, `date` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, PRIMARY KEY(`id`))")
                connection.execSQL("CREATE TABLE IF NOT EXISTS `assistant_checklist` (`id` TEXT NOT NULL, `title` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`id`))")
                connection.execSQL("CREATE TABLE IF NOT EXISTS `assistant_checklist_item` (`id` TEXT NOT NULL, `checklistId` TEXT NOT NULL, `text` TEXT NOT NULL, `completed` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `position` INTEGER NOT NULL, PRIMARY KEY(`id`))")
                connection.execSQL("CREATE TABLE IF NOT EXISTS `assistant_random_group` (`id` TEXT NOT NULL, `title` TEXT NOT NULL, `position` INTEGER NOT NULL, PRIMARY KEY(`id`))")
                // The primary key spans two columns, so a group can hold many options but only one
                // per position. For example, a second insert of (groupId "g1", position 0)
                // conflicts with the first.
                connection.execSQL("CREATE TABLE IF NOT EXISTS `assistant_random_option` (`groupId` TEXT NOT NULL, `position` INTEGER NOT NULL, `text` TEXT NOT NULL, PRIMARY KEY(`groupId`, `position`))")
                connection.execSQL("CREATE TABLE IF NOT EXISTS `assistant_state` (`key` TEXT NOT NULL, `value` TEXT NOT NULL, PRIMARY KEY(`key`))")
                // room_master_table holds the identity hash so the next open can detect a schema
                // that differs from this code.
                connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
                // INSERT OR REPLACE on the fixed id rewrites the same row on each run instead of
                // adding a new one.
                connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '62ac7e08bceda050f59c55d04c159a23')")
            }

            // Drops only the six entity tables and leaves room_master_table and its stored hash in
            // place.
            override fun dropAllTables(connection: SQLiteConnection) {
                connection.execSQL("DROP TABLE IF EXISTS `assistant_calendar`")
                connection.execSQL("DROP TABLE IF EXISTS `assistant_checklist`")
                connection.execSQL("DROP TABLE IF EXISTS `assistant_checklist_item`")
                connection.execSQL("DROP TABLE IF EXISTS `assistant_random_group`")
                connection.execSQL("DROP TABLE IF EXISTS `assistant_random_option`")
                connection.execSQL("DROP TABLE IF EXISTS `assistant_state`")
            }

            // No extra setup runs after the tables are created.
            override fun onCreate(connection: SQLiteConnection) {
            }

            // Connects the invalidation tracker to this connection so that writes to the tracked
            // tables reach observers. This must run on each open, not only on creation.
            override fun onOpen(connection: SQLiteConnection) {
                internalInitInvalidationTracker(connection)
            }

            // Removes FTS sync triggers before a migration runs. This schema declares no FTS
            // tables.
            override fun onPreMigrate(connection: SQLiteConnection) {
                dropFtsSyncTriggers(connection)
            }

            override fun onPostMigrate(connection: SQLiteConnection) {
            }

            // Checks each table in a fixed order: it builds the expected TableInfo, reads the live
            // one with read(connection, name) and compares the two with equals. The first mismatch
            // returns a failed result and skips the remaining tables. The result is true only when
            // all six match.
            override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
                val _columnsCalendar: MutableMap<String, TableInfo.Column> = LinkedHashMap()
                // Column arguments are name, SQL type, not-null, primary-key position and default
                // value. Position 1 marks the first key column and 0 marks a column outside the
                // key.
                _columnsCalendar.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCalendar.put("title", TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCalendar.put("date", TableInfo.Column("date", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCalendar.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                // Empty foreign-key and index sets mean the live table must have none either. An
                // index added by hand to the file would make validation fail.
                val _foreignKeysCalendar: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
                val _indicesCalendar: MutableSet<TableInfo.Index> = mutableSetOf()
                val _infoCalendar: TableInfo = TableInfo("assistant_calendar", _columnsCalendar, _foreignKeysCalendar, _indicesCalendar)
                val _existingCalendar: TableInfo = read(connection, "assistant_calendar")
                if (!_infoCalendar.equals(_existingCalendar)) {
                    // The message names the table and its entity class, followed by the expected
                    // and found layouts, so a mismatch can be traced to one table.
                    return RoomOpenDelegate.ValidationResult(false, "assistant_calendar(com.brivelix.assistant.impl.data.CalendarRecordEntity).\n" +
                            " Expected:\n" + _infoCalendar + "\n" +
                            " Found:\n" + _existingCalendar)
                }
                val _columnsChecklist: MutableMap<String, TableInfo.Column> = LinkedHashMap()
                _columnsChecklist.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsChecklist.put("title", TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsChecklist.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsChecklist.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysChecklist: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
                val _indicesChecklist: MutableSet<TableInfo.Index> = mutableSetOf()
                val _infoChecklist: TableInfo = TableInfo("assistant_checklist", _columnsChecklist, _foreignKeysChecklist, _indicesChecklist)
                val _existingChecklist: TableInfo = read(connection, "assistant_checklist")
                if (!_infoChecklist.equals(_existingChecklist)) {
                    return RoomOpenDelegate.ValidationResult(false, "assistant_checklist(com.brivelix.assistant.impl.data.ChecklistEntity).\n" +
                            " Expected:\n" + _infoChecklist + "\n" +
                            " Found:\n" + _existingChecklist)
                }
                val _columnsChecklistItem: MutableMap<String, TableInfo.Column> = LinkedHashMap()
                _columnsChecklistItem.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsChecklistItem.put("checklistId", TableInfo.Column("checklistId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsChecklistItem.put("text", TableInfo.Column("text", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsChecklistItem.put("completed", TableInfo.Column("completed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsChecklistItem.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsChecklistItem.put("position", TableInfo.Column("position", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysChecklistItem: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
                val _indicesChecklistItem: MutableSet<TableInfo.Index> = mutableSetOf()
                val _infoChecklistItem: TableInfo = TableInfo("assistant_checklist_item", _columnsChecklistItem, _foreignKeysChecklistItem, _indicesChecklistItem)
                val _existingChecklistItem: TableInfo = read(connection, "assistant_checklist_item")
                if (!_infoChecklistItem.equals(_existingChecklistItem)) {
                    return RoomOpenDelegate.ValidationResult(false, "assistant_checklist_item(com.brivelix.assistant.impl.data.ChecklistItemEntity).\n" +
                            " Expected:\n" + _infoChecklistItem + "\n" +
                            " Found:\n" + _existingChecklistItem)
                }
                val _columnsRandomGroup: MutableMap<String, TableInfo.Column> = LinkedHashMap()
                _columnsRandomGroup.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsRandomGroup.put("title", TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsRandomGroup.put("position", TableInfo.Column("position", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysRandomGroup: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
                val _indicesRandomGroup: MutableSet<TableInfo.Index> = mutableSetOf()
                val _infoRandomGroup: TableInfo = TableInfo("assistant_random_group", _columnsRandomGroup, _foreignKeysRandomGroup, _indicesRandomGroup)
                val _existingRandomGroup: TableInfo = read(connection, "assistant_random_group")
                if (!_infoRandomGroup.equals(_existingRandomGroup)) {
                    return RoomOpenDelegate.ValidationResult(false, "assistant_random_group(com.brivelix.assistant.impl.data.RandomGroupEntity).\n" +
                            " Expected:\n" + _infoRandomGroup + "\n" +
                            " Found:\n" + _existingRandomGroup)
                }
                val _columnsRandomOption: MutableMap<String, TableInfo.Column> = LinkedHashMap()
                // Positions 1 and 2 follow the PRIMARY KEY(groupId, position) order in
                // createAllTables. Swapping either one would make this check fail on a correctly
                // built table.
                _columnsRandomOption.put("groupId", TableInfo.Column("groupId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsRandomOption.put("position", TableInfo.Column("position", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsRandomOption.put("text", TableInfo.Column("text", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysRandomOption: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
                val _indicesRandomOption: MutableSet<TableInfo.Index> = mutableSetOf()
                val _infoRandomOption: TableInfo = TableInfo("assistant_random_option", _columnsRandomOption, _foreignKeysRandomOption, _indicesRandomOption)
                val _existingRandomOption: TableInfo = read(connection, "assistant_random_option")
                if (!_infoRandomOption.equals(_existingRandomOption)) {
                    return RoomOpenDelegate.ValidationResult(false, "assistant_random_option(com.brivelix.assistant.impl.data.RandomOptionEntity).\n" +
                            " Expected:\n" + _infoRandomOption + "\n" +
                            " Found:\n" + _existingRandomOption)
                }
                val _columnsState: MutableMap<String, TableInfo.Column> = LinkedHashMap()
                _columnsState.put("key", TableInfo.Column("key", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsState.put("value", TableInfo.Column("value", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysState: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
                val _indicesState: MutableSet<TableInfo.Index> = mutableSetOf()
                val _infoState: TableInfo = TableInfo("assistant_state", _columnsState, _foreignKeysState, _indicesState)
                val _existingState: TableInfo = read(connection, "assistant_state")
                if (!_infoState.equals(_existingState)) {
                    return RoomOpenDelegate.ValidationResult(false, "assistant_state(com.brivelix.assistant.impl.data.AssistantStateEntity).\n" +
                            " Expected:\n" + _infoState + "\n" +
                            " Found:\n" + _existingState)
                }
                // Reached only when each of the six comparisons matched.
                return RoomOpenDelegate.ValidationResult(true, null)
            }
        }
        return _openDelegate
    }

    /**
     * The schema has no FTS shadow tables and no views, so both maps stay empty. Only the six
     * listed tables are watched for changes.
     */
    override fun createInvalidationTracker(): InvalidationTracker {
        val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
        val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
        return InvalidationTracker(this, _shadowTablesMap, _viewTables, "assistant_calendar", "assistant_checklist", "assistant_checklist_item", "assistant_random_group", "assistant_random_option", "assistant_state")
    }

    override fun clearAllTables() {
        // The false argument matches the absence of foreign keys in this schema. The list must
        // match the tables created above, or some tables would be left uncleared.
        super.performClear(false, "assistant_calendar", "assistant_checklist", "assistant_checklist_item", "assistant_random_group", "assistant_random_option", "assistant_state")
    }

    /**
     * Maps the DAO interface to the converter classes that AssistantDao_Impl reports it needs.
     * Room uses this map to check that those converters are available.
     */
    override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
        val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
        _typeConvertersMap.put(AssistantDao::class, AssistantDao_Impl.getRequiredConverters())
        return _typeConvertersMap
    }

    /**
     * No auto-migration spec classes are required, so the set is empty.
     */
    override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
        val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
        return _autoMigrationSpecsSet
    }

    /**
     * Returns a new empty list and does not read autoMigrationSpecs, so no version step is handled
     * here.
     */
    override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
        val _autoMigrations: MutableList<Migration> = mutableListOf()
        return _autoMigrations
    }

    /**
     * Hands out the lazily built DAO, so every caller gets the same instance.
     */
    override fun assistantDao(): AssistantDao = _assistantDao
}
