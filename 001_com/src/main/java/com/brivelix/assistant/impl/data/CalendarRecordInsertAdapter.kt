/*
 * Room insert adapter for calendar records. createQuery supplies the SQL statement, and bind fills
 * its four placeholders from one entity.
 */
package com.brivelix.assistant.impl.data

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

/**
 * Writes dated events into assistant_calendar, replacing a row with the same id.
 */
class CalendarRecordInsertAdapter : EntityInsertAdapter<CalendarRecordEntity>() {
  protected override fun createQuery(): String =
      "INSERT OR REPLACE INTO `assistant_calendar` (`id`,`title`,`date`,`createdAt`) VALUES (?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: CalendarRecordEntity) {
    // Placeholder indexes start at 1 and follow the column list in createQuery. The three text
    // columns come first, and createdAt is bound as a long.
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.title)
    statement.bindText(3, entity.date)
    statement.bindLong(4, entity.createdAt)
  }
}
