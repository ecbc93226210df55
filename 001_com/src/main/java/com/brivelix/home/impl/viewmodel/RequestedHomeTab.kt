/*
 * Maps a requested tab, given by an optional id and an optional name, to a key from the given
 * tabs. Id matches come first, with a trimmed, case-insensitive name choosing among them; the name
 * alone is the fallback.
 */
package com.brivelix.home.impl.viewmodel

import com.brivelix.home.impl.model.domain.HomeTab
import com.brivelix.home.impl.model.domain.HomeTabKey
import com.brivelix.home.impl.model.domain.toHomeTabKey

internal data class RequestedHomeTab(
    val tabId: Long?,
    val tabName: String?
) {
    fun resolve(tabs: List<HomeTab>): HomeTabKey? {
        // Blank names count as absent, so a name of only spaces never matches.
        val normalizedName = tabName?.trim()?.takeIf { it.isNotEmpty() }

        tabId?.let { tabId ->
            val tabsWithSameId = tabs.filter { it.id == tabId }
            normalizedName?.let { nameValue ->
                tabsWithSameId.firstOrNull { tab ->
                    tab.name.trim().equals(nameValue, ignoreCase = true)
                }?.let { return it.toHomeTabKey() }
            }
            // When the names differ, the first tab with the same id still wins.
            tabsWithSameId.firstOrNull()?.let { return it.toHomeTabKey() }
        }

        return normalizedName?.let { nameValue ->
            tabs.firstOrNull { tab ->
                tab.name.trim().equals(nameValue, ignoreCase = true)
            }?.toHomeTabKey()
        }
    }
}
