/*
 * Single-method interface reporting whether tracking is currently permitted; usable as a lambda.
 */
package com.brivelix.tracker

fun interface TrackerPrivacyProvider {
    fun isTrackingAllowed(): Boolean
}
