/*
 * Stores and validates the assistant's calendar dates, checklists with their items, and option
 * groups for random choices, along with a single state flag. The abstract query methods read and
 * write raw rows. The open @Transaction methods load the current rows, check a draft against them,
 * and then write the head row and its child rows together. Any rule that fails throws an exception
 * whose message is shown to the user. initializeRandom seeds the default groups once, and
 * saveRandom then re-checks that stored structure on every save.
 */
package com.brivelix.assistant.impl.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.brivelix.assistant.impl.domain.AssistantCalculations
import com.brivelix.assistant.impl.domain.AssistantText

@Dao
abstract class AssistantDao {
    /**
     * Rows come back ordered by date, then creation time, with id as a tiebreak, so lists with
     * equal dates keep a stable order.
     */
    @Query("SELECT * FROM assistant_calendar ORDER BY date, createdAt, id")
    abstract suspend fun calendars(): List<CalendarRecordEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun putCalendar(record: CalendarRecordEntity)

    @Query("DELETE FROM assistant_calendar WHERE id = :id")
    abstract suspend fun deleteCalendar(id: String)

    @Transaction
    @Query("SELECT * FROM assistant_checklist ORDER BY updatedAt DESC, createdAt DESC, id")
    abstract suspend fun checklists(): List<SavedChecklist>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun putChecklist(record: ChecklistEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun putItems(items: List<ChecklistItemEntity>)

    @Query("DELETE FROM assistant_checklist_item WHERE checklistId = :id")
    abstract suspend fun deleteItems(id: String)

    @Query("DELETE FROM assistant_checklist WHERE id = :id")
    abstract suspend fun deleteChecklistHead(id: String)

    @Transaction
    @Query("SELECT * FROM assistant_random_group ORDER BY position, id")
    abstract suspend fun randomGroups(): List<SavedRandomGroup>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun putGroup(group: RandomGroupEntity)

    /**
     * ABORT makes a duplicate option key throw, so callers must clear a group's options before
     * inserting them again.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    abstract suspend fun putOptions(options: List<RandomOptionEntity>)

    @Query("DELETE FROM assistant_random_option WHERE groupId = :id")
    abstract suspend fun deleteOptions(id: String)

    @Query("DELETE FROM assistant_random_group WHERE id = :id")
    abstract suspend fun deleteGroupHead(id: String)

    @Query("SELECT * FROM assistant_state WHERE `key` = 'random_initialized'")
    abstract suspend fun randomState(): AssistantStateEntity?

    @Insert(onConflict = OnConflictStrategy.ABORT)
    abstract suspend fun putState(state: AssistantStateEntity)

    /**
     * initializeRandom requires this count of options without a parent group to be zero before it
     * seeds or validates anything.
     */
    @Query("SELECT COUNT(*) FROM assistant_random_option WHERE groupId NOT IN (SELECT id FROM assistant_random_group)")
    abstract suspend fun orphanRandomOptions(): Int

    @Query("SELECT COUNT(*) FROM assistant_checklist_item WHERE checklistId NOT IN (SELECT id FROM assistant_checklist)")
    abstract suspend fun orphanChecklistItems(): Int

    @Transaction
    open suspend fun saveCalendar(record: CalendarRecordEntity, existing: Boolean) {
        // A new id is refused once 200 records exist, but edits still pass. With 200 stored,
        // saving an existing id succeeds. createdAt is taken from the stored row, so edits keep
        // their original creation time.
        val current = calendars()
        val old = current.firstOrNull { it.id == record.id }
        require(!existing || old != null) { "日期已不存在，请返回列表" }
        require(old != null || current.size < 200) { "最多保存 200 条日期，请先删除不需要的记录" }
        val title = AssistantText.validate(record.title, 20, "事件标题")
        // This call only checks that the date parses; its result is discarded.
        AssistantCalculations.day(record.date)
        putCalendar(record.copy(title = title, createdAt = old?.createdAt ?: record.createdAt))
    }

    @Transaction
    open suspend fun saveChecklist(draft: SavedChecklist, existing: Boolean) {
        // Item count is capped at the larger of 100 and the stored count. A list already holding
        // 120 items may be saved with up to 120, while a new list is capped at 100.
        val current = checklists()
        val old = current.firstOrNull { it.record.id == draft.record.id }
        if (existing && old == null) throw IllegalArgumentException("清单已更新，请重新查看")
        if (old == null && current.size >= 100) throw IllegalArgumentException("最多保存 100 份清单，请先删除不需要的清单")
        if (draft.items.isEmpty()) throw IllegalArgumentException("请至少添加一项事项")
        // Lists already stored above the limit may be kept at their current size.
        if (draft.items.size > maxOf(100, old?.items?.size ?: 0)) throw IllegalArgumentException("每份清单最多 100 项")
        val title = AssistantText.validate(draft.record.title, 20, "清单名称")
        // Every item is bound to the checklist id, its text is validated, and its position is
        // renumbered from 0 in draft order.
        val items = draft.items.mapIndexed { index, item ->
            item.copy(
                checklistId = draft.record.id,
                text = AssistantText.validate(item.text, 50, "事项"),
                position = index
            )
        }
        if (items.map { it.id }.distinct().size != items.size) throw IllegalArgumentException("事项数据异常，请重试")
        // Nothing changed: keep the stored record and its update time.
        if (
            old != null &&
            old.record.title == title &&
            old.items.sortedBy { it.position } == items
        ) return
        putChecklist(
            draft.record.copy(
                title = title,
                createdAt = old?.record?.createdAt ?: draft.record.createdAt,
                updatedAt = System.currentTimeMillis()
            )
        )
        // Old items are deleted first because REPLACE only overwrites matching keys; without this,
        // items dropped from the draft would remain.
        deleteItems(draft.record.id)
        putItems(items)
    }

    @Transaction
    open suspend fun toggleChecklist(id: String, itemId: String) {
        // A missing checklist throws IllegalStateException here, while a missing item throws
        // IllegalArgumentException.
        val current = checklists().firstOrNull { it.record.id == id } ?: throw IllegalStateException("清单已更新，请重新查看")
        if (current.items.none { it.id == itemId }) throw IllegalArgumentException("事项已更新，请重新查看")
        // All items are written back with only the chosen one's completed flag flipped, and the
        // head's updatedAt is bumped.
        putItems(current.items.map { item -> if (item.id == itemId) item.copy(completed = !item.completed) else item })
        putChecklist(current.record.copy(updatedAt = System.currentTimeMillis()))
    }

    @Transaction
    open suspend fun deleteChecklist(id: String) {
        // Items are removed before the head, so no item is left pointing at a missing checklist.
        deleteItems(id)
        deleteChecklistHead(id)
    }

    @Transaction
    open suspend fun deleteRandom(id: String) {
        // Preset ids are refused before anything is deleted.
        require(id !in SavedRandomGroup.PRESET_IDS) { "默认组不可删除" }
        deleteOptions(id)
        deleteGroupHead(id)
    }

    @Transaction
    open suspend fun initializeRandom(defaults: List<SavedRandomGroup>) {
        val initialized = randomState()
        val groups = randomGroups()
        require(orphanRandomOptions() == 0) { "选项组读取失败，请重试" }
        when (initialized) {
            null -> {
                require(groups.isEmpty()) { "选项组读取失败，请重试" }
                defaults.forEach { group ->
                    putGroup(group.record)
                    putOptions(group.options)
                }
                putState(AssistantStateEntity("random_initialized", "1"))
            }

            else -> {
                require(initialized.value == "1") { "选项组读取失败，请重试" }
                validateRandomStructure(groups)
            }
        }
    }

    @Transaction
    open suspend fun saveRandom(draft: SavedRandomGroup, existing: Boolean) {
        val current = randomGroups()
        validateRandomStructure(current)
        val old = current.firstOrNull { it.record.id == draft.record.id }
        if (existing && old == null) throw IllegalArgumentException("选项组已更新，请重新查看")
        if (old == null && current.size >= 10) throw IllegalArgumentException("最多保存 10 组选项")
        val title = AssistantText.validate(draft.record.title, 20, "组名")
        if (old != null && old.isPreset && title != old.record.title) throw IllegalArgumentException("默认组名不可修改")
        if (current.any { it.record.id != draft.record.id && it.record.title == title }) throw IllegalArgumentException("组名重复，请修改")
        val options = draft.orderedOptions().map { AssistantText.validate(it, 20, "选项") }
        // The upper bound is the larger of 20 and the stored option count, so an existing group
        // with 25 options may stay at 25.
        if (options.size !in 2..maxOf(20, old?.options?.size ?: 0)) throw IllegalArgumentException("每组需要 2～20 个选项")
        if (options.distinct().size != options.size) throw IllegalArgumentException("选项重复，请修改")
        val others = current.filter { it.record.id != draft.record.id }.flatMap { it.orderedOptions() }
        // Length is counted in code points, so a character outside the Basic Multilingual Plane
        // counts once. The cap is the larger of 2000 and the current total: if 2100 is stored, a
        // save passes only when the new total stays at or below 2100.
        val updatedTotal = (others + options).sumOf { it.codePointCount(0, it.length) }
        val currentTotal = current.flatMap { it.orderedOptions() }.sumOf { it.codePointCount(0, it.length) }
        if (updatedTotal > maxOf(2000, currentTotal)) throw IllegalArgumentException("所有选项合计最多 2000 个字符")
        // New groups are appended after the highest existing position.
        val position = old?.record?.position ?: ((current.maxOfOrNull { it.record.position } ?: -1) + 1)
        putGroup(draft.record.copy(title = title, position = position))
        deleteOptions(draft.record.id)
        // The options are renumbered 0..n-1 in draft order, which is the shape
        // validateRandomStructure demands.
        putOptions(options.mapIndexed { index, option -> RandomOptionEntity(draft.record.id, index, option) })
    }

    /**
     * Group positions must be unique and non-negative, every group needs at least two distinct
     * options, and option positions must be exactly 0..n-1. Because randomGroups sorts by
     * position, take(3) picks the lowest positions.
     */
    protected fun validateRandomStructure(groups: List<SavedRandomGroup>) {
        require(groups.map { it.record.id }.containsAll(SavedRandomGroup.PRESET_IDS)) { "选项组读取失败，请重试" }
        require(
            groups.map { it.record.position }.distinct().size == groups.size &&
                groups.all { it.record.position >= 0 }
        ) { "选项组读取失败，请重试" }
        // The preset groups must come first, in their fixed order and with their fixed titles.
        val presets = groups.take(3)
        require(presets.map { it.record.id } == SavedRandomGroup.PRESET_IDS) { "选项组读取失败，请重试" }
        require(presets.map { it.record.title } == listOf("今天做什么", "今天吃什么", "休闲玩什么")) { "选项组读取失败，请重试" }
        require(groups.map { it.record.title }.distinct().size == groups.size) { "选项组读取失败，请重试" }
        groups.forEach { group ->
            require(
                AssistantText.isStoredText(group.record.id) &&
                    AssistantText.isStoredText(group.record.title) &&
                    group.options.size >= 2
            ) { "选项组读取失败，请重试" }
            require(
                group.options.sortedBy { it.position }.map { it.position } == group.options.indices.toList() &&
                    group.options.all { AssistantText.isStoredText(it.text) }
            ) { "选项组读取失败，请重试" }
            require(group.options.map { it.text }.distinct().size == group.options.size) { "选项组读取失败，请重试" }
        }
    }
}
