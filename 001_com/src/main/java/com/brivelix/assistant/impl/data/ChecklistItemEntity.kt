package com.brivelix.assistant.impl.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Deleting a checklist also deletes its items, and the checklist_id index keeps that cascade and
 * item lookups from scanning the table.
 */
@Entity(
    tableName = "checklist_item",
    foreignKeys = [
        ForeignKey(
            entity = ChecklistEntity::class,
            parentColumns = ["id"],
            childColumns = ["checklist_id"],
            onDelete = ForeignKey.CASCADE,
        ),
    ],
    indices = [Index("checklist_id")],
)
data class ChecklistItemEntity(
    @PrimaryKey val id: String,
    @ColumnInfo(name = "checklist_id") val checklistId: String,
    val text: String,
    val completed: Boolean,
    @ColumnInfo(name = "created_at") val createdAt: Long,
    val position: Int,
)
