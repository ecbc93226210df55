/*
 * Computes the batch signature as the lowercase hex MD5 of one concatenated string.
 */
package com.brivelix.tracker.network

import java.security.MessageDigest

internal object TrackerSigner {
    fun buildBatchSign(
        eventCount: Int,
        timestamp: Long,
        secret: String,
        deviceId: String,
    ): String {
        // Parts are joined without separators: count, fixed literal, timestamp, secret, deviceId.
        // For example, count 3 and timestamp 1000 start the string with 3abcd1000.
        val raw = "${eventCount}abcd$timestamp$secret$deviceId"
        return raw.md5Lowercase()
    }

    private fun String.md5Lowercase(): String {
        val digest = MessageDigest.getInstance("MD5").digest(toByteArray())
        // %02x keeps leading zeros, giving 32 hex characters for the 16-byte digest.
        return digest.joinToString(separator = "") { "%02x".format(it) }
    }
}
