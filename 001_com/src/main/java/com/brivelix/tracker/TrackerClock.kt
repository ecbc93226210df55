/*
 * Single-method interface returning the current time in milliseconds; usable as a lambda.
 */
package com.brivelix.tracker

fun interface TrackerClock {
    fun nowMillis(): Long
}
