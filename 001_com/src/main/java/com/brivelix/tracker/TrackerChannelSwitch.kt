/*
 * Holds two flags saying whether the self and umeng channels are allowed.
 */
package com.brivelix.tracker

data class TrackerChannelSwitch(
    val selfAllowed: Boolean,
    val umengAllowed: Boolean,
)
