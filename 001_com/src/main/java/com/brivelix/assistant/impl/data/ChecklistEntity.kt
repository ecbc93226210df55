/*
 * Room row in assistant_checklist for a checklist header; its items are stored as separate
 * entities.
 */
package com.brivelix.assistant.impl.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "assistant_checklist")
data class ChecklistEntity(
    @PrimaryKey
    val id: String,
    val title: String,
    val createdAt: Long,
    val updatedAt: Long
)
