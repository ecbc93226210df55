package com.brivelix.assistant.impl.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * Group plus position is the key, so each position holds one option and a duplicate position
 * conflicts.
 */
@Entity(
    tableName = "random_option",
    primaryKeys = ["group_id", "position"],
    foreignKeys = [
        ForeignKey(
            entity = RandomGroupEntity::class,
            parentColumns = ["id"],
            childColumns = ["group_id"],
            onDelete = ForeignKey.CASCADE,
        ),
    ],
    indices = [Index("group_id")],
)
data class RandomOptionEntity(
    @ColumnInfo(name = "group_id") val groupId: String,
    val position: Int,
    val text: String,
)
