package com.brivelix.assistant.impl.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The table has no foreign key: deleteChecklist removes a checklist's items itself, in the same
 * transaction as the checklist row.
 */
@Entity(tableName = "assistant_checklist_item")
data class ChecklistItemEntity(
    @PrimaryKey val id: String,
    @ColumnInfo(name = "checklistId") val checklistId: String,
    val text: String,
    val completed: Boolean,
    @ColumnInfo(name = "createdAt") val createdAt: Long,
    val position: Int,
)
