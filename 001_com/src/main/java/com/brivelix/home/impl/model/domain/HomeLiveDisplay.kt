/*
 * Holds a display state plus living lives, pending names and an optional pending live.
 */
package com.brivelix.home.impl.model.domain

data class HomeLiveDisplay(
    val state: HomeLiveDisplayState,
    val livingLives: List<HomeLive> = emptyList(),
    val pendingNames: List<String> = emptyList(),
    val pendingLive: HomeLive? = null
)
