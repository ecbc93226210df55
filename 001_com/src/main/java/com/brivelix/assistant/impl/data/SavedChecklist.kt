package com.brivelix.assistant.impl.data

import androidx.room.Embedded
import androidx.room.Relation

/**
 * Room fills items by matching checklistId to record.id, so use orderedItems for a stable order.
 */
data class SavedChecklist(
    @Embedded val record: ChecklistEntity,
    @Relation(parentColumn = "id", entityColumn = "checklistId")
    val items: List<ChecklistItemEntity>,
) {
    // 未勾选在前，再按创建时间、位置、id 升序。
    fun orderedItems(): List<ChecklistItemEntity> =
        items.sortedWith(
            compareBy<ChecklistItemEntity> { it.completed }
                .thenBy { it.createdAt }
                .thenBy { it.position }
                .thenBy { it.id },
        )
}
