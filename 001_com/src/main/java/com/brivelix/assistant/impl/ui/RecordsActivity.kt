/*
 * Drives the calendar, checklist and random-picker screens from one RecordsViewModel. onCreate
 * starts the view model with the tool, the record id and the from-home flag from the Intent,
 * renders once, and then collects observeRecords while the activity is at least STARTED. render
 * picks a builder from viewModel.scene, and every button forwards to a view-model call. Back goes
 * through handleBack, which confirms before discarding a dirty edit and finishes only when the
 * view model has no earlier scene to return to.
 */
package com.brivelix.assistant.impl.ui

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.activity.viewModels
import androidx.core.view.children
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.brivelix.assistant.api.AssistantRoutes
import com.brivelix.assistant.impl.R
import com.brivelix.assistant.impl.data.ChecklistItemEntity
import com.brivelix.assistant.impl.domain.AssistantCalculations
import com.brivelix.assistant.impl.viewmodel.RecordsViewModel
import kotlinx.coroutines.launch

/**
 * Base of the stored-record tools (calendar, checklist, random picker). The scene and drafts live in
 * RecordsViewModel; every revision rebuilds the page from them.
 */
abstract class RecordsActivity : AssistantToolActivity<RecordsViewModel>() {
    override val viewModel: RecordsViewModel by viewModels()

    /**
     * Compared as plain strings: "calendar" and "checklist" get their own branches, and any other
     * value is handled as the random picker in toolTitle and renderEdit.
     */
    abstract val tool: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.start(
            tool,
            this,
            intent.getStringExtra(AssistantRoutes.RECORD_ID),
            intent.getBooleanExtra(AssistantRoutes.FROM_HOME, false),
        )
        render()
        // repeatOnLifecycle starts the collection each time the activity reaches STARTED and
        // cancels it when it drops below, so no collecting runs while the activity is stopped.
        lifecycleScope.launch { repeatOnLifecycle(Lifecycle.State.STARTED) { observeRecords(this@RecordsActivity) } }
    }

    override fun handleBack() {
        // Only an edit with unsaved changes asks first; every other scene leaves at once.
        if (viewModel.scene == "edit" && viewModel.dirty) {
            confirm(getString(R.string.assistant_discard_confirm)) { leave() }
        } else {
            leave()
        }
    }

    private fun leave() {
        // back() returning true means the view model switched scene itself; false means there is
        // nothing to go back to, so the activity closes.
        if (!viewModel.back()) finish()
    }

    fun render() {
        page(getString(toolTitle()))
        // Until the first load only the edit scene (a new checklist from home) has anything to show, or a failed read.
        if (!viewModel.loaded && viewModel.scene != "edit") {
            // If no error is set nothing else is built; otherwise renderReadError shows the
            // message with a retry button that calls refresh.
            viewModel.error.value?.let(::renderReadError)
            return
        }
        // The random tool's detail scene shows the picker rather than a record, and any scene
        // other than edit, detail and groups falls back to the list.
        when (viewModel.scene) {
            "edit" -> renderEdit()
            "detail" -> if (tool == "random") renderRandom() else renderDetail()
            "groups" -> renderGroups()
            else -> renderList()
        }
    }

    fun renderReadError(message: String) {
        page(getString(toolTitle()))
        note(message)
        button(getString(R.string.assistant_retry), actions) { viewModel.refresh() }
    }

    /**
     * Recurses through every descendant, so disabling a container disables all controls inside it.
     */
    fun setEnabled(view: View, enabled: Boolean) {
        view.isEnabled = enabled
        if (view is ViewGroup) view.children.forEach { setEnabled(it, enabled) }
    }

    private fun toolTitle() = when (tool) {
        "calendar" -> R.string.assistant_calendar
        "checklist" -> R.string.assistant_checklist
        else -> R.string.assistant_random
    }

    private fun renderList() {
        if (tool == "calendar") {
            if (viewModel.calendars.isEmpty()) note(getString(R.string.assistant_calendar_empty))
            viewModel.calendars.forEach { record ->
                card(record.title, "${record.date}  ${AssistantCalculations.distance(record.date)}") { viewModel.showDetail(record.id) }
            }
        } else {
            if (viewModel.checklists.isEmpty()) note(getString(R.string.assistant_checklist_empty))
            viewModel.checklists.forEach { saved ->
                card(saved.record.title, progress(saved.items)) { viewModel.showDetail(saved.record.id) }
            }
        }
        button(getString(R.string.assistant_add), actions) { viewModel.beginEdit() }
    }

    private fun renderDetail() {
        if (tool == "calendar") {
            // If the selected id is no longer in the list, nothing is drawn, not even the edit and
            // delete buttons.
            val record = viewModel.calendars.firstOrNull { it.id == viewModel.selectedId } ?: return
            card(record.title, record.date)
            note(AssistantCalculations.distance(record.date))
        } else {
            val saved = viewModel.checklists.firstOrNull { it.record.id == viewModel.selectedId } ?: return
            note("${saved.record.title}  ${progress(saved.items)}")
            // Items come in orderedItems order; tapping a card calls toggle with that item's id,
            // and the mark shows ✓ for completed and ○ otherwise.
            saved.orderedItems().forEach { item ->
                card((if (item.completed) "✓ " else "○ ") + item.text, "") { viewModel.toggle(item.id) }
            }
        }
        editAndDelete(deletable = true)
    }

    private fun renderRandom() {
        val group = viewModel.groups.firstOrNull { it.record.id == viewModel.selectedId } ?: return
        card(group.record.title, group.orderedOptions().joinToString("、"))
        viewModel.randomResult?.let { note(getString(R.string.assistant_random_result, it)) }
        button(getString(R.string.assistant_random_choose)) { viewModel.choose() }
        outlineButton(getString(R.string.assistant_random_groups), actions) { viewModel.showGroups() }
        editAndDelete(deletable = !group.isPreset)
    }

    private fun renderGroups() {
        viewModel.groups.forEach { group ->
            card(group.record.title, group.orderedOptions().joinToString("、")) { viewModel.showDetail(group.record.id) }
        }
        button(getString(R.string.assistant_add), actions) { viewModel.beginEdit() }
    }

    private fun editAndDelete(deletable: Boolean) {
        if (deletable) {
            outlineButton(getString(R.string.assistant_delete), actions) {
                confirm(getString(R.string.assistant_delete_confirm)) { viewModel.delete() }
            }
        }
        // Edit calls beginEdit(false), while the add buttons call beginEdit() with its default.
        button(getString(R.string.assistant_edit), actions) { viewModel.beginEdit(false) }
    }

    private fun renderEdit() {
        val titleLabel = when (tool) {
            "calendar" -> R.string.assistant_event_title
            "checklist" -> R.string.assistant_checklist_name
            else -> R.string.assistant_group_name
        }
        // Title and date edits mark the draft dirty here; item edits and removals go through
        // editItem and removeItem, and the pending-item field does not set dirty itself.
        field(getString(titleLabel), viewModel.draftTitle) { viewModel.draftTitle = it; viewModel.dirty = true }
        if (tool == "calendar") {
            dateField(getString(R.string.assistant_event_date), viewModel.draftDate) { viewModel.draftDate = it; viewModel.dirty = true }
        } else {
            val label = getString(if (tool == "checklist") R.string.assistant_checklist_item else R.string.assistant_option)
            // Checklist drafts are item objects, so only their text is shown; random drafts are
            // plain option strings.
            val values = if (tool == "checklist") viewModel.draftItems.map { it.text } else viewModel.draftOptions
            // Fields are numbered from one: index 0 is labelled with the label followed by 1.
            values.forEachIndexed { index, value ->
                field("$label ${index + 1}", value) { viewModel.editItem(index, it) }
                textButton(getString(R.string.assistant_remove_item)) { viewModel.removeItem(index) }
            }
            field(label, viewModel.pendingItem) { viewModel.pendingItem = it }
            outlineButton(getString(R.string.assistant_add_item)) { viewModel.addItem() }
        }
        button(getString(R.string.assistant_save), actions) { viewModel.save() }
    }

    /**
     * Formats completed over total; with three items of which two are completed, the arguments are
     * 2 and 3.
     */
    private fun progress(items: List<ChecklistItemEntity>) =
        getString(R.string.assistant_checklist_progress, items.count { it.completed }, items.size)
}
