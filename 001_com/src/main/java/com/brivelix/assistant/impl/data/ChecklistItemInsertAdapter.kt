/*
 * Room insert adapter for checklist items. createQuery supplies the six-column statement, and bind
 * fills each placeholder from one entity's fields.
 */
package com.brivelix.assistant.impl.data

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

/**
 * Writes checklist items into assistant_checklist_item, replacing a row with the same id.
 */
class ChecklistItemInsertAdapter : EntityInsertAdapter<ChecklistItemEntity>() {
  protected override fun createQuery(): String =
      "INSERT OR REPLACE INTO `assistant_checklist_item` (`id`,`checklistId`,`text`,`completed`,`createdAt`,`position`) VALUES (?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: ChecklistItemEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.checklistId)
    statement.bindText(3, entity.text)
    // SQLite has no boolean column type, so completed is stored as 1 for true and 0 for false.
    val _tmp: Int = if (entity.completed) 1 else 0
    statement.bindLong(4, _tmp.toLong())
    statement.bindLong(5, entity.createdAt)
    // position is an Int widened to long, because the statement binds integers only as longs.
    statement.bindLong(6, entity.position.toLong())
  }
}
