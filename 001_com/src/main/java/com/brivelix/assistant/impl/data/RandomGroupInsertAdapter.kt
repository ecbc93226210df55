package com.brivelix.assistant.impl.data

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

/**
 * Writes option groups into assistant_random_group, replacing a row with the same id.
 */
class RandomGroupInsertAdapter : EntityInsertAdapter<RandomGroupEntity>() {
  protected override fun createQuery(): String =
      "INSERT OR REPLACE INTO `assistant_random_group` (`id`,`title`,`position`) VALUES (?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: RandomGroupEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.title)
    statement.bindLong(3, entity.position.toLong())
  }
}
