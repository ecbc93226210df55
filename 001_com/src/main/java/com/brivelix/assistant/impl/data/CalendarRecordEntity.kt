/*
 * Room row in assistant_calendar, keyed by its string id, holding title, date text and creation
 * time.
 */
package com.brivelix.assistant.impl.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "assistant_calendar")
data class CalendarRecordEntity(
    @PrimaryKey
    val id: String,
    val title: String,
    val date: String,
    val createdAt: Long
)
