package com.brivelix.assistant.impl.data

/**
 * The date stays a string; reading calendars checks it through AssistantCalculations.day.
 */
data class CalendarRecordEntity(
    val id: String,
    val title: String,
    val date: String,
    val createdAt: Long
)
