/*
 * Serves the assistant capability statelessly: each call builds a fresh AssistantRepository and
 * queries it, and initialization does nothing.
 */
package com.brivelix.assistant.impl.api

import android.app.Application
import com.brivelix.assistant.api.AssistantCapability
import com.brivelix.assistant.api.ChecklistSummary
import com.brivelix.assistant.impl.data.AssistantRepository

class AssistantCapabilityImpl() : AssistantCapability {
    override suspend fun checklistExists(id: String): Boolean {
        // Matches the exact id against every checklist record; an empty list gives false.
        return AssistantRepository().checklists().any { it.record.id == id }
    }

    override suspend fun checklistSummary(): ChecklistSummary? {
        return AssistantRepository().summary()
    }

    override fun initialize(application: Application) = Unit
}
