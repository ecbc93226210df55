/*
 * Room insert adapter for checklist heads. createQuery supplies the SQL statement, and bind fills
 * its four placeholders from one entity.
 */
package com.brivelix.assistant.impl.data

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

/**
 * Writes checklist heads into assistant_checklist, replacing a row with the same id.
 */
class ChecklistInsertAdapter : EntityInsertAdapter<ChecklistEntity>() {
  protected override fun createQuery(): String =
      "INSERT OR REPLACE INTO `assistant_checklist` (`id`,`title`,`createdAt`,`updatedAt`) VALUES (?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: ChecklistEntity) {
    // Indexes start at 1 and follow the column order id, title, createdAt, updatedAt; both
    // timestamps are bound as longs.
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.title)
    statement.bindLong(3, entity.createdAt)
    statement.bindLong(4, entity.updatedAt)
  }
}
