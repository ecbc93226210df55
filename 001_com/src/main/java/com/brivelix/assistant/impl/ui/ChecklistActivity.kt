/*
 * Binds RecordsActivity to the "checklist" tool by overriding its tool key.
 */
package com.brivelix.assistant.impl.ui

class ChecklistActivity : RecordsActivity() {
    override val tool = "checklist"
}
