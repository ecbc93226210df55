/*
 * Reads the assistant's stored calendar records, checklists and random-choice groups through a
 * DAO, always on the IO dispatcher. Each read checks the stored rows and throws
 * IllegalArgumentException when they fail, so callers get either checked data or an exception.
 * summary() builds on checklists(). randomGroups() first hands the defaults from a bundled JSON
 * asset to the DAO, then reads the groups back.
 */
package com.brivelix.assistant.impl.data

import android.content.Context

import com.brivelix.assistant.api.ChecklistSummary
import com.brivelix.assistant.impl.domain.AssistantCalculations
import com.brivelix.assistant.impl.domain.AssistantText
import com.brivelix.habitat.runtime.HabitatFactory

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONArray

class AssistantRepository {
    /**
     * Looked up from HabitatFactory on every access; throws IllegalStateException while no DAO is
     * registered.
     */
    val dao: AssistantDao
        get() = checkNotNull(HabitatFactory.get(AssistantDao::class)) { "工具存储尚未就绪，请重试" }

    suspend fun calendars(): List<CalendarRecordEntity> = withContext(Dispatchers.IO) {
        dao.calendars().onEach {
            require(AssistantText.isStoredText(it.id) && AssistantText.isStoredText(it.title))
            AssistantCalculations.day(it.date)
        }
    }

    suspend fun checklists(): List<SavedChecklist> = withContext(Dispatchers.IO) {
        // Items whose checklist row is missing make the whole read fail.
        require(dao.orphanChecklistItems() == 0) { "清单读取失败，请重试" }
        dao.checklists().onEach {
            // Item positions must form exactly 0 until items.size.
            require(
                AssistantText.isStoredText(it.record.id) &&
                    AssistantText.isStoredText(it.record.title) &&
                    it.items.isNotEmpty() &&
                    it.items.all { item -> AssistantText.isStoredText(item.id) && AssistantText.isStoredText(item.text) } &&
                    it.items.map(ChecklistItemEntity::position).sorted() == it.items.indices.toList()
            ) { "清单读取失败，请重试" }
        }
    }

    /**
     * Picks the first checklist with an unfinished item, else the first one. Example: A fully
     * done, B with one open item gives B. The summary holds up to three unfinished texts in item
     * order, plus done and total counts.
     */
    suspend fun summary(): ChecklistSummary? = checklists().let { saved ->
        saved.firstOrNull { found -> found.items.any { !it.completed } } ?: saved.firstOrNull()
    }?.let { checklist ->
        ChecklistSummary(checklist.record.id, checklist.record.title, checklist.orderedItems().filterNot(ChecklistItemEntity::completed).take(3).map(ChecklistItemEntity::text), checklist.items.count(ChecklistItemEntity::completed), checklist.items.size)
    }

    suspend fun randomGroups(context: Context): List<SavedRandomGroup> = withContext(Dispatchers.IO) {
        val array = context.assets.open("assistant_random_defaults.json").bufferedReader().use { JSONArray(it.readText()) }
        // A group's position is its index in the asset array, and an option's position is its
        // index in that group's options.
        val defaults = List(array.length()) { index ->
            val item = array.getJSONObject(index)
            val id = item.getString("id")
            val values = item.getJSONArray("options")
            SavedRandomGroup(
                RandomGroupEntity(id, item.getString("title"), index),
                List(values.length()) { optionIndex -> RandomOptionEntity(id, optionIndex, values.getString(optionIndex)) }
            )
        }
        // Runs on every call, before the groups are read.
        dao.initializeRandom(defaults)
        dao.randomGroups()
    }
}
