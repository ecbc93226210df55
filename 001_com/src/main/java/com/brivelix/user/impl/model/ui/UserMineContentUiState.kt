/*
 * Immutable display data for one content item, where coverUrl and target may be null.
 */
package com.brivelix.user.impl.model.ui

import com.brivelix.user.impl.model.domain.UserMineContentTarget

internal data class UserMineContentUiState(
    val title: String,
    val desc: String,
    val badge: String,
    val coverUrl: String?,
    val target: UserMineContentTarget?,
)
