/*
 * Holds a spool's entry count and its logical size in bytes.
 */
package com.brivelix.tracker.storage

data class SpoolStats(
    val count: Int,
    val logicalBytes: Int,
)
