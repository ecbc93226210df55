/*
 * Pairs a group row with its options, which Room fills by matching groupId to the group id.
 */
package com.brivelix.assistant.impl.data

import androidx.room.Embedded
import androidx.room.Relation

data class SavedRandomGroup(
    @Embedded val record: RandomGroupEntity,
    @Relation(parentColumn = "id", entityColumn = "groupId")
    val options: List<RandomOptionEntity>,
) {
    fun orderedOptions(): List<String> =
        options.sortedBy { it.position }.map { it.text }

    /**
     * True only for the three fixed preset ids.
     */
    val isPreset: Boolean get() = record.id in PRESET_IDS

    companion object {
        val PRESET_IDS = listOf("preset_activity", "preset_meal", "preset_leisure")
    }
}
