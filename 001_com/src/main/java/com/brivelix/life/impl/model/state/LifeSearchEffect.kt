/*
 * One-off effects for the search screen: show a text message, or open a chosen feed item.
 */
package com.brivelix.life.impl.model.state

import com.brivelix.life.impl.model.domain.LifeFeedItem

sealed interface LifeSearchEffect {
    data class ShowMessage(val message: String) : LifeSearchEffect

    data class OpenFeed(val item: LifeFeedItem) : LifeSearchEffect
}
