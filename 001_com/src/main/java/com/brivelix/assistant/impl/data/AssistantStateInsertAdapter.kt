package com.brivelix.assistant.impl.data

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

/**
 * Writes state rows into assistant_state. An existing key aborts the insert instead of overwriting it.
 */
class AssistantStateInsertAdapter : EntityInsertAdapter<AssistantStateEntity>() {
  protected override fun createQuery(): String =
      "INSERT OR ABORT INTO `assistant_state` (`key`,`value`) VALUES (?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: AssistantStateEntity) {
    statement.bindText(1, entity.key)
    statement.bindText(2, entity.value)
  }
}
