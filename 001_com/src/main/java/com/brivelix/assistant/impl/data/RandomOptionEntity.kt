/*
 * Stores random-group options; the composite key allows one option per position in each group.
 */
package com.brivelix.assistant.impl.data

import androidx.room.ColumnInfo
import androidx.room.Entity

@Entity(
    tableName = "assistant_random_option",
    primaryKeys = ["groupId", "position"],
)
data class RandomOptionEntity(
    @ColumnInfo(name = "groupId") val groupId: String,
    val position: Int,
    val text: String,
)
