/*
 * Lists the three states a home live display can take.
 */
package com.brivelix.home.impl.model.domain

enum class HomeLiveDisplayState {
    HIDDEN,
    LIVING,
    PENDING
}
