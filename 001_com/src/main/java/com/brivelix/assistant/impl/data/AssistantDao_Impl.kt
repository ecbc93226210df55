/*
 * Stores and loads an assistant's calendar records, checklists with their items, random-choice
 * groups with their options, and a key/value state row, all through one RoomDatabase. Inserts go
 * through one insert adapter per entity type, and deletes go through one-parameter statements,
 * each in a write transaction. The save, toggle, delete and initialize operations run the
 * superclass bodies inside a single transaction. Parent-child reads take three steps: a first pass
 * over the parent rows collects their ids, a batched IN query fills each parent's child list, and
 * a second pass over the rewound statement pairs each parent row with its list. Two count queries
 * report child rows whose parent id no longer appears in the parent table.
 */
package com.brivelix.assistant.impl.data

import androidx.collection.ArrayMap
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndex
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.room.util.recursiveFetchArrayMap
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "LocalVariableName")
class AssistantDao_Impl(
  __db: RoomDatabase,
) : AssistantDao() {
  /**
   * Database that every operation here runs through; the Room helpers take a connection from it
   * and open the read or write transaction for each call.
   */
  private val __db: RoomDatabase

  /**
   * One adapter is kept per entity type and reused for every insert of that type, whether it
   * writes a single record or a list.
   */
  private val __insertAdapterOfCalendarRecordEntity: EntityInsertAdapter<CalendarRecordEntity> =
      CalendarRecordInsertAdapter()

  private val __insertAdapterOfChecklistEntity: EntityInsertAdapter<ChecklistEntity> =
      ChecklistInsertAdapter()

  private val __insertAdapterOfChecklistItemEntity: EntityInsertAdapter<ChecklistItemEntity> =
      ChecklistItemInsertAdapter()

  private val __insertAdapterOfRandomGroupEntity: EntityInsertAdapter<RandomGroupEntity> =
      RandomGroupInsertAdapter()

  private val __insertAdapterOfRandomOptionEntity: EntityInsertAdapter<RandomOptionEntity> =
      RandomOptionInsertAdapter()

  private val __insertAdapterOfAssistantStateEntity: EntityInsertAdapter<AssistantStateEntity> =
      AssistantStateInsertAdapter()
  init {
    this.__db = __db
  }

  /**
   * The flags passed to performSuspending are read-only false and transaction true, so every put
   * runs as one write transaction on a writer connection.
   */
  public override suspend fun putCalendar(record: CalendarRecordEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfCalendarRecordEntity.insert(_connection, record)
  }

  public override suspend fun putChecklist(record: ChecklistEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfChecklistEntity.insert(_connection, record)
  }

  /**
   * The whole list is inserted inside one transaction, so if one element fails, the rows inserted
   * before it are rolled back with the rest.
   */
  public override suspend fun putItems(items: List<ChecklistItemEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfChecklistItemEntity.insert(_connection, items)
  }

  public override suspend fun putGroup(group: RandomGroupEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfRandomGroupEntity.insert(_connection, group)
  }

  public override suspend fun putOptions(options: List<RandomOptionEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfRandomOptionEntity.insert(_connection, options)
  }

  public override suspend fun putState(state: AssistantStateEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfAssistantStateEntity.insert(_connection, state)
  }

  /**
   * Whatever the superclass body does runs inside one transaction, so a failure partway through
   * rolls back all of its writes. The same holds for each wrapper below.
   */
  public override suspend fun saveCalendar(record: CalendarRecordEntity, existing: Boolean): Unit = performInTransactionSuspending(__db) {
    super@AssistantDao_Impl.saveCalendar(record, existing)
  }

  public override suspend fun saveChecklist(draft: SavedChecklist, existing: Boolean): Unit = performInTransactionSuspending(__db) {
    super@AssistantDao_Impl.saveChecklist(draft, existing)
  }

  public override suspend fun toggleChecklist(id: String, itemId: String): Unit = performInTransactionSuspending(__db) {
    super@AssistantDao_Impl.toggleChecklist(id, itemId)
  }

  public override suspend fun deleteChecklist(id: String): Unit = performInTransactionSuspending(__db) {
    super@AssistantDao_Impl.deleteChecklist(id)
  }

  public override suspend fun initializeRandom(defaults: List<SavedRandomGroup>): Unit = performInTransactionSuspending(__db) {
    super@AssistantDao_Impl.initializeRandom(defaults)
  }

  public override suspend fun saveRandom(draft: SavedRandomGroup, existing: Boolean): Unit = performInTransactionSuspending(__db) {
    super@AssistantDao_Impl.saveRandom(draft, existing)
  }

  public override suspend fun deleteRandom(id: String): Unit = performInTransactionSuspending(__db) {
    super@AssistantDao_Impl.deleteRandom(id)
  }

  /**
   * Sorting on id after date and createdAt makes two records with the same date and timestamp come
   * back in a fixed order.
   */
  public override suspend fun calendars(): List<CalendarRecordEntity> {
    val _sql: String = "SELECT * FROM assistant_calendar ORDER BY date, createdAt, id"
    // This runs read-only and without a transaction, because a single SELECT needs no second query
    // to stay consistent with.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<CalendarRecordEntity> = mutableListOf()
        // Each step returns one row until the result is exhausted, so an empty table yields an
        // empty list, never null.
        while (_stmt.step()) {
          val _item: CalendarRecordEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpDate: String
          _tmpDate = _stmt.getText(_columnIndexOfDate)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item = CalendarRecordEntity(_tmpId,_tmpTitle,_tmpDate,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun checklists(): List<SavedChecklist> {
    // Sorted newest update first. Ties on updatedAt fall back to newest createdAt, then to id.
    val _sql: String =
        "SELECT * FROM assistant_checklist ORDER BY updatedAt DESC, createdAt DESC, id"
    // Transaction true here: the parent SELECT and the child IN query must see the same data, so a
    // write between them cannot leave a checklist paired with the wrong items.
    return performSuspending(__db, true, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        // Maps each checklist id to the list its items will be added to. Keys come from the first
        // pass, and the values are filled by the relationship fetch.
        val _collectionItems: ArrayMap<String, MutableList<ChecklistItemEntity>> =
            ArrayMap()
        while (_stmt.step()) {
          val _tmpKey: String
          _tmpKey = _stmt.getText(_columnIndexOfId)
          // A repeated id reuses the existing list rather than replacing it, so items already
          // attached to that key are kept.
          if (!_collectionItems.containsKey(_tmpKey)) {
            _collectionItems.put(_tmpKey, mutableListOf())
          }
        }
        // Rewinds the prepared statement to before its first row, so the second loop reads the
        // same parent rows again without preparing the query anew.
        _stmt.reset()
        __fetchRelationshipassistantChecklistItemAscomBrivelixAssistantImplDataChecklistItemEntity(_connection, _collectionItems)
        val _result: MutableList<SavedChecklist> = mutableListOf()
        while (_stmt.step()) {
          val _item: SavedChecklist
          val _tmpRecord: ChecklistEntity
          val _tmpId_1: String
          _tmpId_1 = _stmt.getText(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _tmpRecord = ChecklistEntity(_tmpId_1,_tmpTitle,_tmpCreatedAt,_tmpUpdatedAt)
          val _tmpItemsCollection: MutableList<ChecklistItemEntity>
          val _tmpKey_1: String
          _tmpKey_1 = _stmt.getText(_columnIndexOfId)
          // getValue cannot miss here: the first pass put every id this statement returns into the
          // map, and the rows have not changed since.
          _tmpItemsCollection = _collectionItems.getValue(_tmpKey_1)
          _item = SavedChecklist(_tmpRecord,_tmpItemsCollection)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun randomGroups(): List<SavedRandomGroup> {
    // Groups come back in ascending position order, with id breaking ties between equal positions.
    val _sql: String = "SELECT * FROM assistant_random_group ORDER BY position, id"
    return performSuspending(__db, true, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfPosition: Int = getColumnIndexOrThrow(_stmt, "position")
        val _collectionItems: ArrayMap<String, MutableList<RandomOptionEntity>> = ArrayMap()
        while (_stmt.step()) {
          val _tmpKey: String
          _tmpKey = _stmt.getText(_columnIndexOfId)
          if (!_collectionItems.containsKey(_tmpKey)) {
            _collectionItems.put(_tmpKey, mutableListOf())
          }
        }
        _stmt.reset()
        __fetchRelationshipassistantRandomOptionAscomBrivelixAssistantImplDataRandomOptionEntity(_connection, _collectionItems)
        val _result: MutableList<SavedRandomGroup> = mutableListOf()
        while (_stmt.step()) {
          val _item: SavedRandomGroup
          val _tmpRecord: RandomGroupEntity
          val _tmpId_1: String
          _tmpId_1 = _stmt.getText(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpPosition: Int
          // Position is stored as an integer column and read as Long, then narrowed; toInt keeps
          // only the low 32 bits of a larger value.
          _tmpPosition = _stmt.getLong(_columnIndexOfPosition).toInt()
          _tmpRecord = RandomGroupEntity(_tmpId_1,_tmpTitle,_tmpPosition)
          val _tmpItemsCollection: MutableList<RandomOptionEntity>
          val _tmpKey_1: String
          _tmpKey_1 = _stmt.getText(_columnIndexOfId)
          _tmpItemsCollection = _collectionItems.getValue(_tmpKey_1)
          _item = SavedRandomGroup(_tmpRecord,_tmpItemsCollection)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun randomState(): AssistantStateEntity? {
    // The key is fixed in the SQL, so this reads only the row that marks whether the random groups
    // were initialized.
    val _sql: String =
        "SELECT * FROM assistant_state WHERE `key` = 'random_initialized'"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfKey: Int = getColumnIndexOrThrow(_stmt, "key")
        val _columnIndexOfValue: Int = getColumnIndexOrThrow(_stmt, "value")
        val _result: AssistantStateEntity?
        if (_stmt.step()) {
          val _tmpKey: String
          _tmpKey = _stmt.getText(_columnIndexOfKey)
          val _tmpValue: String
          _tmpValue = _stmt.getText(_columnIndexOfValue)
          _result = AssistantStateEntity(_tmpKey,_tmpValue)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun orphanRandomOptions(): Int {
    val _sql: String =
        "SELECT COUNT(*) FROM assistant_random_option WHERE groupId NOT IN (SELECT id FROM assistant_random_group)"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        // COUNT(*) always yields one row, so the else branch returning 0 is only a guard.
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

  public override suspend fun orphanChecklistItems(): Int {
    val _sql: String =
        "SELECT COUNT(*) FROM assistant_checklist_item WHERE checklistId NOT IN (SELECT id FROM assistant_checklist)"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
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
   * Removes only the row whose id matches. An unknown id deletes nothing and raises no error.
   */
  public override suspend fun deleteCalendar(id: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM assistant_calendar WHERE id = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, id)
      _stmt.step()
    }
  }

  /**
   * The id given here is the parent checklist's id, not an item id, so every item of that
   * checklist is deleted.
   */
  public override suspend fun deleteItems(id: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM assistant_checklist_item WHERE checklistId = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, id)
      _stmt.step()
    }
  }

  /**
   * Deletes only the checklist row. Its items are not touched here; deleteItems removes those by
   * the same id.
   */
  public override suspend fun deleteChecklistHead(id: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM assistant_checklist WHERE id = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, id)
      _stmt.step()
    }
  }

  /**
   * Deletes every option of the group by its groupId. The group row itself goes through
   * deleteGroupHead.
   */
  public override suspend fun deleteOptions(id: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM assistant_random_option WHERE groupId = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, id)
      _stmt.step()
    }
  }

  public override suspend fun deleteGroupHead(id: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM assistant_random_group WHERE id = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, id)
      _stmt.step()
    }
  }

  private
      /**
       * Fills each list in _map with the checklist items whose checklistId equals that list's key.
       * An empty map returns at once without building an empty IN clause.
       */
      fun __fetchRelationshipassistantChecklistItemAscomBrivelixAssistantImplDataChecklistItemEntity(_connection: SQLiteConnection, _map: ArrayMap<String, MutableList<ChecklistItemEntity>>) {
    val __mapKeySet: Set<String> = _map.keys
    if (__mapKeySet.isEmpty()) {
      return
    }
    // SQLite has long limited a statement to 999 bound parameters by default. Larger maps are
    // split into chunks of at most 999 keys, this method is called for each chunk, and each
    // chunk's rows end up in the lists of _map.
    if (_map.size > 999) {
      recursiveFetchArrayMap(_map, true) { _tmpMap ->
        __fetchRelationshipassistantChecklistItemAscomBrivelixAssistantImplDataChecklistItemEntity(_connection, _tmpMap)
      }
      return
    }
    val _stringBuilder: StringBuilder = StringBuilder()
    // The columns are named explicitly in the query, so their result positions are fixed and the
    // indexes set below can be constants.
    _stringBuilder.append("SELECT `id`,`checklistId`,`text`,`completed`,`createdAt`,`position` FROM `assistant_checklist_item` WHERE `checklistId` IN (")
    val _inputSize: Int = __mapKeySet.size
    // Appends one comma-separated placeholder per key; for 3 keys the query ends with IN (?,?,?).
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    var _argIndex: Int = 1
    // Binding indexes start at 1 and follow the key set's iteration order, so each placeholder
    // gets exactly one key.
    for (_item: String in __mapKeySet) {
      _stmt.bindText(_argIndex, _item)
      _argIndex++
    }
    try {
      val _itemKeyIndex: Int = getColumnIndex(_stmt, "checklistId")
      // If the key column cannot be found, the method returns early with the lists left empty, and
      // the finally block still closes the statement.
      if (_itemKeyIndex == -1) {
        return
      }
      val _columnIndexOfId: Int = 0
      val _columnIndexOfChecklistId: Int = 1
      val _columnIndexOfText: Int = 2
      val _columnIndexOfCompleted: Int = 3
      val _columnIndexOfCreatedAt: Int = 4
      val _columnIndexOfPosition: Int = 5
      // The query has no ORDER BY, so the order of items within each list is not set by this
      // query.
      while (_stmt.step()) {
        val _tmpKey: String
        _tmpKey = _stmt.getText(_itemKeyIndex)
        // The list is looked up by the row's checklistId; a row whose key has no list in the map
        // is skipped.
        val _tmpRelation: MutableList<ChecklistItemEntity>? = _map[_tmpKey]
        if (_tmpRelation != null) {
          val _item_1: ChecklistItemEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpChecklistId: String
          _tmpChecklistId = _stmt.getText(_columnIndexOfChecklistId)
          val _tmpText: String
          _tmpText = _stmt.getText(_columnIndexOfText)
          val _tmpCompleted: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfCompleted).toInt()
          // Completed is stored as an integer, and any nonzero value counts as true. For example,
          // 1 gives true and 0 gives false.
          _tmpCompleted = _tmp != 0
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpPosition: Int
          _tmpPosition = _stmt.getLong(_columnIndexOfPosition).toInt()
          _item_1 = ChecklistItemEntity(_tmpId,_tmpChecklistId,_tmpText,_tmpCompleted,_tmpCreatedAt,_tmpPosition)
          _tmpRelation.add(_item_1)
        }
      }
    } finally {
      _stmt.close()
    }
  }

  private
      /**
       * Works like the checklist item fetch: it fills each group id's list with that group's
       * options, returns early on an empty map, and splits maps larger than 999 keys into chunks.
       */
      fun __fetchRelationshipassistantRandomOptionAscomBrivelixAssistantImplDataRandomOptionEntity(_connection: SQLiteConnection, _map: ArrayMap<String, MutableList<RandomOptionEntity>>) {
    val __mapKeySet: Set<String> = _map.keys
    if (__mapKeySet.isEmpty()) {
      return
    }
    if (_map.size > 999) {
      recursiveFetchArrayMap(_map, true) { _tmpMap ->
        __fetchRelationshipassistantRandomOptionAscomBrivelixAssistantImplDataRandomOptionEntity(_connection, _tmpMap)
      }
      return
    }
    val _stringBuilder: StringBuilder = StringBuilder()
    // Here groupId is selected first, so the fixed indexes below are 0 for groupId, 1 for position
    // and 2 for text.
    _stringBuilder.append("SELECT `groupId`,`position`,`text` FROM `assistant_random_option` WHERE `groupId` IN (")
    val _inputSize: Int = __mapKeySet.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    var _argIndex: Int = 1
    for (_item: String in __mapKeySet) {
      _stmt.bindText(_argIndex, _item)
      _argIndex++
    }
    try {
      val _itemKeyIndex: Int = getColumnIndex(_stmt, "groupId")
      if (_itemKeyIndex == -1) {
        return
      }
      val _columnIndexOfGroupId: Int = 0
      val _columnIndexOfPosition: Int = 1
      val _columnIndexOfText: Int = 2
      // No ORDER BY here either, so the caller gets options in the order SQLite returns them
      // unless it sorts by position.
      while (_stmt.step()) {
        val _tmpKey: String
        _tmpKey = _stmt.getText(_itemKeyIndex)
        val _tmpRelation: MutableList<RandomOptionEntity>? = _map[_tmpKey]
        if (_tmpRelation != null) {
          val _item_1: RandomOptionEntity
          val _tmpGroupId: String
          _tmpGroupId = _stmt.getText(_columnIndexOfGroupId)
          val _tmpPosition: Int
          _tmpPosition = _stmt.getLong(_columnIndexOfPosition).toInt()
          val _tmpText: String
          _tmpText = _stmt.getText(_columnIndexOfText)
          _item_1 = RandomOptionEntity(_tmpGroupId,_tmpPosition,_tmpText)
          _tmpRelation.add(_item_1)
        }
      }
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    /**
     * Returns an empty list, reporting that this DAO needs no type converter classes.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
