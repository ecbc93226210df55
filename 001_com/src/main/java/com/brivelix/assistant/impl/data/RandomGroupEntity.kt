package com.brivelix.assistant.impl.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Deleting a group also deletes its options through their foreign key.
 */
@Entity(tableName = "random_group")
data class RandomGroupEntity(
    @PrimaryKey val id: String,
    val title: String,
    val position: Int,
)
