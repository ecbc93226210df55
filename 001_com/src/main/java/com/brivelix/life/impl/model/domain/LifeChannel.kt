/*
 * Immutable channel record holding only a numeric id and display name.
 */
package com.brivelix.life.impl.model.domain

data class LifeChannel(
    val id: Long,
    val name: String
)
