/*
 * Chooses how home shows lives: any living ones give LIVING with just those, otherwise a non-empty
 * list gives PENDING, and an empty list gives HIDDEN.
 */
package com.brivelix.home.impl.domain

import com.brivelix.home.impl.model.domain.HomeLive
import com.brivelix.home.impl.model.domain.HomeLiveDisplay
import com.brivelix.home.impl.model.domain.HomeLiveDisplayState

object HomeLiveDisplayPolicy {
    fun resolve(lives: List<HomeLive>): HomeLiveDisplay {
        val living = lives.filter { it.isLiving() }
        if (living.isNotEmpty()) {
            return HomeLiveDisplay(HomeLiveDisplayState.LIVING, livingLives = living)
        }
        if (lives.isNotEmpty()) {
            // Null and blank names are dropped, so a nameless live followed by one named Tom gives
            // names [Tom] and Tom as pendingLive.
            return HomeLiveDisplay(
                state = HomeLiveDisplayState.PENDING,
                pendingNames = lives.mapNotNull { it.name }.filter { it.isNotBlank() },
                pendingLive = lives.firstOrNull { !it.name.isNullOrBlank() } ?: lives.first(),
            )
        }
        return HomeLiveDisplay(HomeLiveDisplayState.HIDDEN)
    }
}
