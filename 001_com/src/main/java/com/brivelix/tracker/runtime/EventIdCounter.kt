/*
 * Hands out event IDs from one atomic counter: the first call returns 1, and values cycle through
 * 0–999.
 */
package com.brivelix.tracker.runtime

import java.util.concurrent.atomic.AtomicLong

/**
 * 事件 ID 计数器，按 0 到 999 循环。
 */
internal class EventIdCounter {

    private val value: AtomicLong = AtomicLong(0L)

    fun next(): Long {
        val current: Long = value.incrementAndGet()
        return current % COUNTER_MOD
    }

    private companion object {
        private const val COUNTER_MOD: Long = 1000L
    }
}
