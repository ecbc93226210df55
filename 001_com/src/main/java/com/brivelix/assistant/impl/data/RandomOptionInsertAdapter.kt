/*
 * Room insert adapter for random options. createQuery supplies the statement, and bind fills its
 * three placeholders from one entity.
 */
package com.brivelix.assistant.impl.data

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

/**
 * Writes options into assistant_random_option. A duplicate (groupId, position) aborts the insert.
 */
class RandomOptionInsertAdapter : EntityInsertAdapter<RandomOptionEntity>() {
  protected override fun createQuery(): String =
      "INSERT OR ABORT INTO `assistant_random_option` (`groupId`,`position`,`text`) VALUES (?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: RandomOptionEntity) {
    // groupId and position are bound first, matching their order in the column list; position is
    // widened to long.
    statement.bindText(1, entity.groupId)
    statement.bindLong(2, entity.position.toLong())
    statement.bindText(3, entity.text)
  }
}
