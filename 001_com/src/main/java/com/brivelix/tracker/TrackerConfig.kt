/*
 * Gathers the tracker's host, credentials and channel toggles into one immutable value, along with
 * its batching, queue, timeout and flush limits. Each limit defaults to a constant in the
 * companion object.
 */
package com.brivelix.tracker

data class TrackerConfig(
    val host: String,
    val appKey: String,
    val secret: String,
    val enabled: Boolean,
    val selfChannelEnabled: Boolean = true,
    val umengChannelEnabled: Boolean = true,
    val debug: Boolean = false,
    val startupProtectionMillis: Long = DEFAULT_STARTUP_PROTECTION_MILLIS,
    val uploadThreshold: Int = if (debug) DEBUG_UPLOAD_THRESHOLD else RELEASE_UPLOAD_THRESHOLD,
    val maxBatchEventCount: Int = DEFAULT_MAX_BATCH_EVENT_COUNT,
    val targetRequestBytes: Int = DEFAULT_TARGET_REQUEST_BYTES,
    val hardRequestBytes: Int = DEFAULT_HARD_REQUEST_BYTES,
    val maxSingleEventBytes: Int = DEFAULT_MAX_SINGLE_EVENT_BYTES,
    val maxQueueCount: Int = DEFAULT_MAX_QUEUE_COUNT,
    val maxQueueBytes: Int = DEFAULT_MAX_QUEUE_BYTES,
    val eventTtlMillis: Long = DEFAULT_EVENT_TTL_MILLIS,
    val uploadTimeoutMillis: Long = DEFAULT_UPLOAD_TIMEOUT_MILLIS,
    val periodicFlushMillis: Long = DEFAULT_PERIODIC_FLUSH_MILLIS,
    val umeng: UmengTrackerConfig? = null,
) {
    companion object {
        const val DEFAULT_STARTUP_PROTECTION_MILLIS = 8_000L
        const val DEBUG_UPLOAD_THRESHOLD = 10
        const val RELEASE_UPLOAD_THRESHOLD = 120
        const val DEFAULT_MAX_BATCH_EVENT_COUNT = 120
        /**
         * 12 × 1024 = 12,288 bytes, below the 16,384-byte hard default that follows.
         */
        const val DEFAULT_TARGET_REQUEST_BYTES = 12 * 1024
        const val DEFAULT_HARD_REQUEST_BYTES = 16 * 1024
        const val DEFAULT_MAX_SINGLE_EVENT_BYTES = 16 * 1024
        const val DEFAULT_MAX_QUEUE_COUNT = 512
        /**
         * 4 × 1024 × 1024 = 4,194,304 bytes.
         */
        const val DEFAULT_MAX_QUEUE_BYTES = 4 * 1024 * 1024
        /**
         * Seven days: 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms.
         */
        const val DEFAULT_EVENT_TTL_MILLIS = 7L * 24L * 60L * 60L * 1000L
        const val DEFAULT_UPLOAD_TIMEOUT_MILLIS = 30_000L
        const val DEFAULT_PERIODIC_FLUSH_MILLIS = 10_000L
    }
}
