/*
 * Counts live main activity instances process-wide, so callers can ask whether any exists.
 */
package com.brivelix.yuehome

object MainActivityLifecycleState {
    private var createdInstanceCount = 0

    val hasCreatedInstance: Boolean
        get() = createdInstanceCount > 0

    fun onCreated() {
        createdInstanceCount++
    }

    fun onDestroyed() {
        // The floor of zero keeps an unmatched onDestroyed from making the count negative.
        createdInstanceCount = (createdInstanceCount - 1).coerceAtLeast(0)
    }
}
