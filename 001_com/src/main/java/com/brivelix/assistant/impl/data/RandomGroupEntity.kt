package com.brivelix.assistant.impl.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Options have no foreign key to their group; deleteRandom removes a group's options itself.
 */
@Entity(tableName = "assistant_random_group")
data class RandomGroupEntity(
    @PrimaryKey val id: String,
    val title: String,
    val position: Int,
)
