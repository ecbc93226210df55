package com.brivelix.content.detail.impl.ui.video

// Steps a counter up or down by one, never going below zero.
private fun Int.delta(increment: Boolean): Int {
    // For example, 0 with increment false gives 0, not -1.
    return (this + if (increment) 1 else -1).coerceAtLeast(0)
}
