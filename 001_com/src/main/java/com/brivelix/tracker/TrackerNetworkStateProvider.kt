/*
 * Single-method interface reporting whether a network is currently available; usable as a lambda.
 */
package com.brivelix.tracker

fun interface TrackerNetworkStateProvider {
    fun isNetworkAvailable(): Boolean
}
