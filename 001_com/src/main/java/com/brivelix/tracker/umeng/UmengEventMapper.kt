/*
 * Turns a tracker event snapshot into a Umeng event. It trims the name and returns null when the
 * name is blank. It then builds an ordered attribute map that starts with the event id and adds
 * the event's params in key order, filtered and size-limited by the config.
 */
package com.brivelix.tracker.umeng

import com.brivelix.tracker.UmengTrackerConfig
import com.brivelix.tracker.runtime.TrackerEventSnapshot
import java.util.Locale

internal class UmengEventMapper(
    private val config: UmengTrackerConfig,
) {

    fun map(snapshot: TrackerEventSnapshot): UmengMappedEvent? {
        val eventName = snapshot.event.eventName.trim()
        if (eventName.isBlank()) {
            return null
        }
        val attributes = linkedMapOf<String, Any>()
        // The id goes in first and counts toward maxAttributeCount, so with a limit of 3 at most
        // two params survive.
        attributes[KEY_EVENT_ID] = snapshot.eventId.toString()
        snapshot.event.params
            .orEmpty()
            .toSortedMap()
            .forEach { (key, value) ->
                if (attributes.size >= config.maxAttributeCount) {
                    return@forEach
                }
                val normalizedKey = key.trim()
                // The match is a case-insensitive substring test, so "userPhone" is dropped
                // because it contains "phone", and so is "design" because it contains "sign".
                if (normalizedKey.isBlank() || normalizedKey == KEY_EVENT_ID || isSensitiveKey(normalizedKey)) {
                    return@forEach
                }
                // Keys that are too long are dropped, while values are only cut to maxValueLength.
                if (normalizedKey.length > config.maxKeyLength) {
                    return@forEach
                }
                val normalizedValue = value.take(config.maxValueLength)
                attributes[normalizedKey] = normalizedValue
            }
        return UmengMappedEvent(
            eventName = eventName,
            params = attributes,
        )
    }

    private fun isSensitiveKey(key: String): Boolean {
        val lower = key.lowercase(Locale.US)
        return SENSITIVE_KEY_PARTS.any { lower.contains(it) }
    }

    companion object {
        private const val KEY_EVENT_ID = "eventId"
        private val SENSITIVE_KEY_PARTS = setOf(
            "token",
            "cookie",
            "phone",
            "mobile",
            "id_card",
            "idcard",
            "address",
            "track_secret",
            "secret",
            "sign",
            "password",
        )
    }
}
