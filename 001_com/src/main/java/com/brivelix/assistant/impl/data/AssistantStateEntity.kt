package com.brivelix.assistant.impl.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One key/value row of assistant state, e.g. the marker random_initialized = "1".
 */
@Entity(tableName = "assistant_state")
data class AssistantStateEntity(
    @PrimaryKey
    val key: String,
    val value: String,
)
