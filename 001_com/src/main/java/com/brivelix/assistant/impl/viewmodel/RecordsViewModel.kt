/*
 * Drives a screen for one of three record tools: calendar dates, checklists, or groups of random
 * options, selected by the tool string given to start. Screen position (scene, selected id) and
 * the in-progress draft live in SavedStateHandle so they survive process recreation, while loaded
 * records sit in plain fields filled by load. Every repository write goes through task, which
 * marks busy, runs in viewModelScope and then reloads through reloadAfterWrite. The UI watches
 * revision, bumped by changed, rather than each field. start must run before refresh, save or
 * delete, since they read tool and the stored application context.
 */
package com.brivelix.assistant.impl.viewmodel

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.brivelix.assistant.impl.data.AssistantRepository
import com.brivelix.assistant.impl.data.CalendarRecordEntity
import com.brivelix.assistant.impl.data.ChecklistEntity
import com.brivelix.assistant.impl.data.ChecklistItemEntity
import com.brivelix.assistant.impl.data.RandomGroupEntity
import com.brivelix.assistant.impl.data.RandomOptionEntity
import com.brivelix.assistant.impl.data.SavedChecklist
import com.brivelix.assistant.impl.data.SavedRandomGroup
import com.brivelix.assistant.impl.domain.AssistantCalculations
import com.brivelix.assistant.impl.domain.AssistantText
import com.brivelix.common.viewmodel.CommonViewModel
import java.util.concurrent.CancellationException
import kotlin.random.Random
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

class RecordsViewModel(private val saved: SavedStateHandle) : CommonViewModel() {
    private val repository = AssistantRepository()
    /**
     * Observers re-read the plain fields whenever this counter moves, so a change that skips
     * changed() stays unseen until the next bump.
     */
    val revision = MutableStateFlow(0)
    val busy = MutableStateFlow(false)
    val error = MutableStateFlow<String?>(null)
    val finished = MutableStateFlow(false)
    /**
     * Becomes true after the first successful load; beginEdit checks record limits only then,
     * because before that the lists are still empty.
     */
    var loaded = false
        private set
    /**
     * Set when a read fails, in refresh or after a write. save, toggle and delete refuse to run
     * while it is true, and only a later successful load clears it.
     */
    var readFailed = false
        private set
    var calendars = listOf<CalendarRecordEntity>()
        private set
    var checklists = listOf<SavedChecklist>()
        private set
    var groups = listOf<SavedRandomGroup>()
        private set
    var randomResult: String? = null
        private set

    /**
     * These are not kept in saved state, so start has to set them again after recreation.
     */
    private var tool = ""
    private var fromHome = false
    private var context: android.content.Context? = null

    /**
     * Each property below reads and writes one SavedStateHandle key and falls back to a default
     * when the key is absent.
     */
    var scene: String
        get() = saved["scene"] ?: "list"
        set(value) { saved["scene"] = value }
    var selectedId: String
        get() = saved["id"] ?: ""
        set(value) { saved["id"] = value }
    var draftTitle: String
        get() = saved["title"] ?: ""
        set(value) { saved["title"] = value }
    var draftDate: String
        get() = saved["date"] ?: ""
        set(value) { saved["date"] = value }
    var pendingItem: String
        get() = saved["pending"] ?: ""
        set(value) { saved["pending"] = value }
    /**
     * Kept as a JSON string. On read, position is rebuilt from the array index and the owner id is
     * taken from the current selectedId. Items stored as [a, b] come back with positions 0 and 1.
     */
    var draftItems: List<ChecklistItemEntity>
        get() {
            val array = JSONArray(saved["items"] ?: "[]")
            return (0 until array.length()).map { index ->
                val item = array.getJSONObject(index)
                ChecklistItemEntity(item.getString("id"), selectedId, item.getString("text"), item.getBoolean("done"), item.getLong("created"), index)
            }
        }
        set(value) {
            val array = JSONArray()
            // Position and owner id are not written, because the getter regenerates them.
            value.forEach { array.put(JSONObject().put("id", it.id).put("text", it.text).put("done", it.completed).put("created", it.createdAt)) }
            saved["items"] = array.toString()
        }
    /**
     * Stored as an ArrayList copy so the handle holds a bundle-compatible list.
     */
    var draftOptions: List<String>
        get() = saved.get<ArrayList<String>>("options")?.toList() ?: emptyList()
        set(value) { saved["options"] = ArrayList(value) }
    var existing: Boolean
        get() = saved["existing"] ?: false
        set(value) { saved["existing"] = value }
    var dirty: Boolean
        get() = saved["dirty"] ?: false
        set(value) { saved["dirty"] = value }

    /**
     * Defaults are applied only when the handle has no scene yet, so after recreation the restored
     * scene and id are kept. A blank id counts as none. The random tool opens in detail, on
     * preset_activity unless an id is given. A checklist opened from home without an id goes
     * straight into a new draft and skips refresh, so nothing is loaded.
     */
    fun start(tool: String, context: android.content.Context, id: String?, fromHome: Boolean) {
        this.tool = tool
        this.context = context.applicationContext
        this.fromHome = fromHome
        val requested = id?.takeIf(String::isNotBlank)
        if (!saved.contains("scene")) {
            scene = if (tool == "random" || requested != null) "detail" else "list"
            selectedId = requested ?: if (tool == "random") "preset_activity" else ""
            if (tool == "checklist" && fromHome && requested == null) {
                beginEdit()
                return
            }
        }
        refresh()
    }

    /**
     * Ignored while busy. After loading, a detail scene must still point at an existing record;
     * random groups are exempt. If the record is missing, the error is set and the screen either
     * closes (opened from home) or falls back to the list.
     */
    fun refresh() {
        if (busy.value) return
        task(reading = true) {
            load()
            if (scene == "detail" && tool != "random" && !selectedExists()) {
                error.value = if (tool == "checklist") "清单已更新，请重新查看" else "日期已不存在"
                if (fromHome) finished.value = true else { scene = "list"; selectedId = "" }
            }
            changed()
        }
    }

    /**
     * Only the current tool's list is loaded; the others stay empty. Random groups need the
     * application context, so checkNotNull fails if start has not run.
     */
    private suspend fun load() {
        when (tool) {
            "calendar" -> calendars = repository.calendars()
            "checklist" -> checklists = repository.checklists()
            "random" -> groups = repository.randomGroups(checkNotNull(context))
        }
        loaded = true
        readFailed = false
    }

    /**
     * Any tool other than calendar is checked against checklists; refresh never calls this for
     * random.
     */
    private fun selectedExists(): Boolean = if (tool == "calendar") calendars.any { it.id == selectedId }
    else checklists.any { it.record.id == selectedId }

    fun showDetail(id: String) { selectedId = id; scene = "detail"; randomResult = null; changed() }
    fun showGroups() { scene = "groups"; randomResult = null; changed() }

    /**
     * beginnerAllowed true starts a new record under a fresh UUID; false edits the selected record
     * and marks it existing. The limits of 200, 100 and 10 apply only to new records and only
     * after a load. A failed require puts its message in error and leaves the scene as it was.
     */
    fun beginEdit(beginnerAllowed: Boolean = true) {
        try {
            if (beginnerAllowed && loaded) when (tool) {
                "calendar" -> require(calendars.size < 200) { "最多保存 200 条日期，请先删除不需要的记录" }
                "checklist" -> require(checklists.size < 100) { "最多保存 100 份清单，请先删除不需要的清单" }
                "random" -> require(groups.size < 10) { "最多保存 10 组选项" }
            }
            existing = !beginnerAllowed
            if (beginnerAllowed) selectedId = java.util.UUID.randomUUID().toString()
            draftTitle = when (tool) {
                "calendar" -> calendars.find { it.id == selectedId }?.title
                "checklist" -> checklists.find { it.record.id == selectedId }?.record?.title
                else -> groups.find { it.record.id == selectedId }?.record?.title
            }.orEmpty()
            // A new id matches no record, so title, items and options start empty and the date
            // starts at today, or empty if today() gives null.
            draftDate = calendars.find { it.id == selectedId }?.date ?: AssistantCalculations.today().orEmpty()
            draftItems = checklists.find { it.record.id == selectedId }?.items?.sortedBy { it.position }.orEmpty()
            draftOptions = groups.find { it.record.id == selectedId }?.orderedOptions().orEmpty()
            pendingItem = ""
            dirty = false
            scene = "edit"; randomResult = null; changed()
        } catch (e: IllegalArgumentException) { error.value = e.message }
    }

    /**
     * Checklist items get position equal to the current count, so the fourth item gets 3. Other
     * tools append to options, which must stay unique after validation. On any failure the message
     * goes to error and pendingItem is kept.
     */
    fun addItem() {
        try {
            if (tool == "checklist") {
                require(draftItems.size < 100) { "每份清单最多 100 项" }
                draftItems = draftItems + ChecklistItemEntity(java.util.UUID.randomUUID().toString(), selectedId, AssistantText.validate(pendingItem, 50, "事项"), false, System.currentTimeMillis(), draftItems.size)
            } else {
                require(draftOptions.size < 20) { "每组最多 20 个选项" }
                val value = AssistantText.validate(pendingItem, 20, "选项")
                require(!draftOptions.contains(value)) { "选项重复，请修改" }
                draftOptions = draftOptions + value
            }
            pendingItem = ""; dirty = true; changed()
        } catch (e: IllegalArgumentException) { error.value = e.message }
    }

    /**
     * Removes by index; later entries shift down, and positions are rebuilt from the index on the
     * next read.
     */
    fun removeItem(index: Int) { if (tool == "checklist") draftItems = draftItems.filterIndexed { i, _ -> i != index } else draftOptions = draftOptions.filterIndexed { i, _ -> i != index }; dirty = true; changed() }
    /**
     * Stores the text unvalidated and does not bump revision, so observers see it only at the next
     * changed().
     */
    fun editItem(index: Int, text: String) { if (tool == "checklist") draftItems = draftItems.mapIndexed { i, item -> if (i == index) item.copy(text = text) else item } else draftOptions = draftOptions.mapIndexed { i, item -> if (i == index) text else item }; dirty = true }

    /**
     * A non-empty pendingItem fails the require inside task, which turns it into an error message.
     * Created and updated times both take now, and existing is passed to the DAO with the record.
     */
    fun save() {
        if (busy.value || readFailed) return
        task {
            require(pendingItem.isBlank()) { "请先添加已输入的${if (tool == "checklist") "事项" else "选项"}" }
            val now = System.currentTimeMillis()
            when (tool) {
                "checklist" -> repository.dao.saveChecklist(SavedChecklist(ChecklistEntity(selectedId, draftTitle, now, now), draftItems), existing)
                "calendar" -> repository.dao.saveCalendar(CalendarRecordEntity(selectedId, draftTitle, draftDate, now), existing)
                "random" -> repository.dao.saveRandom(SavedRandomGroup(RandomGroupEntity(selectedId, draftTitle, 0), draftOptions.mapIndexed { i, text -> RandomOptionEntity(selectedId, i, text) }), existing)
            }
            scene = "detail"; dirty = false; randomResult = null
            reloadAfterWrite(); changed()
        }
    }

    /**
     * Flips one item of the selected checklist in storage, then reloads.
     */
    fun toggle(itemId: String) { if (busy.value || readFailed) return; task { repository.dao.toggleChecklist(selectedId, itemId); reloadAfterWrite(); changed() } }
    /**
     * After deleting, the screen closes if it was opened from home. Otherwise random returns to
     * groups with preset_activity selected, and other tools return to the list with no selection.
     */
    fun delete() {
        if (busy.value || readFailed) return
        task {
            when (tool) { "checklist" -> repository.dao.deleteChecklist(selectedId); "calendar" -> repository.dao.deleteCalendar(selectedId); "random" -> repository.dao.deleteRandom(selectedId) }
            scene = if (tool == "random") "groups" else "list"
            reloadAfterWrite()
            if (fromHome) finished.value = true else { scene = if (tool == "random") "groups" else "list"; selectedId = if (tool == "random") "preset_activity" else ""; changed() }
        }
    }
    /**
     * Picks uniformly: with 3 options, nextInt(3) gives an index from 0 to 2. A missing group or
     * fewer than two options is caught and reported as a single read error.
     */
    fun choose() { try { val options = checkNotNull(groups.find { it.record.id == selectedId }).orderedOptions(); require(options.size >= 2); randomResult = options[Random.nextInt(options.size)]; changed() } catch (_: Exception) { error.value = "选项组读取失败，请重试" } }

    /**
     * Returns true when the back press is handled here and false to let the caller close the
     * screen; while busy the press is swallowed. Leaving edit discards the draft.
     */
    fun back(): Boolean {
        if (busy.value) return true
        return when (scene) {
            "edit" -> { if (existing) scene = "detail" else if (fromHome) return false else { scene = if (tool == "random") "groups" else "list"; if (tool == "random") selectedId = "preset_activity" }; dirty = false; changed(); true }
            "detail" -> if (fromHome || tool == "random") false else { scene = "list"; changed(); true }
            "groups" -> { scene = "detail"; changed(); true }
            else -> false
        }
    }
    /**
     * Cancellation is rethrown untouched. Any other load failure sets readFailed, bumps revision
     * and rethrows, so task also reports it even though the write already happened.
     */
    private suspend fun reloadAfterWrite() {
        try {
            load()
        } catch (failure: CancellationException) {
            throw failure
        } catch (failure: Exception) {
            readFailed = true
            changed()
            throw failure
        }
    }
    fun changed() { revision.value += 1 }
    fun clearError() { error.value = null }

    /**
     * busy is set before launching, so a second guarded call made right after sees it and returns.
     * IllegalArgumentException messages become user-facing errors and other failures get a generic
     * message; only reading tasks set readFailed here. busy is cleared in finally, including after
     * a failure.
     */
    private fun task(reading: Boolean = false, action: suspend () -> Unit) {
        busy.value = true; error.value = null
        viewModelScope.launch {
            try { action() } catch (failure: CancellationException) {
                throw failure
            } catch (failure: Exception) {
                error.value = if (failure is IllegalArgumentException) failure.message ?: "输入有误，请修改" else "读取或保存失败，请重试"
                if (reading) { readFailed = true; changed() }
            } finally {
                busy.value = false
            }
        }
    }
}
