/*
 * Enumerates the two tab kinds: featured and custom.
 */
package com.brivelix.life.impl.model.domain

enum class LifeTabType {
    FEATURED,
    CUSTOM
}
