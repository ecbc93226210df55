/*
 * Builds string maps that tag content-detail requests with the life page as their source, adding
 * tab identity when known.
 */
package com.brivelix.life.impl.model.domain

object LifeContentDetailSourceExtras {
    private const val SOURCE_PAGE_LIFE = "life"

    fun fromTab(tab: LifeTab?): Map<String, String> {
        return buildMap<String, String> {
            put("source_page", SOURCE_PAGE_LIFE)
            // Tab keys appear only for positive ids; e.g. id 5 named " Food " adds "5" and trimmed
            // "Food", while a blank name is skipped.
            if (tab != null && tab.id > 0) {
                put("source_tab_id", tab.id.toString())
                tab.name.trim().takeIf { it.isNotBlank() }?.let {
                    put("source_tab_name", it)
                }
            }
        }
    }

    fun fromSearch(): Map<String, String> {
        return mapOf("source_page" to SOURCE_PAGE_LIFE)
    }
}
