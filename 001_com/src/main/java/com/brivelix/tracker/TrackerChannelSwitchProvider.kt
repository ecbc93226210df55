/*
 * Single-method interface supplying the current channel switch; usable as a Kotlin lambda.
 */
package com.brivelix.tracker

fun interface TrackerChannelSwitchProvider {
    fun currentSwitch(): TrackerChannelSwitch
}
