/*
 * Enumerates five reasons a flush can be requested, from manual through startup protection ending.
 */
package com.brivelix.tracker

enum class TrackerFlushReason {
    MANUAL,
    THRESHOLD,
    PERIODIC,
    NETWORK,
    STARTUP_PROTECTION_RELEASED,
}
