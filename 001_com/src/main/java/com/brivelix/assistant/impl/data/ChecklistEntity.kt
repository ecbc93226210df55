package com.brivelix.assistant.impl.data

/**
 * Its items are separate rows; reading rejects a checklist without items.
 */
data class ChecklistEntity(
    val id: String,
    val title: String,
    val createdAt: Long,
    val updatedAt: Long
)
