/*
 * Exposes three web bridge methods that pass H5 tracker events to YueTracker. Each call parses the
 * args string as a JSON object and takes a trimmed event name; only eventReport may fall back to
 * eventId. The params object is flattened into key/value pairs before the event is reported. Bad
 * input comes back as an error WebBridgeResult instead of being thrown.
 */
package com.brivelix.yuehome.tracker

import com.brivelix.tracker.YueTracker
import com.brivelix.web.bridge.WebBridgeProvider
import com.brivelix.web.bridge.WebBridgeRegistry
import com.brivelix.web.bridge.WebBridgeResult
import org.json.JSONObject

class TrackerWebBridgeProvider : WebBridgeProvider {

    override fun register(registry: WebBridgeRegistry) {
        // trackEvent reports through putH5Event; it is the only method that does not use
        // putUmengEvent.
        registry.register(
            method = METHOD_TRACK_EVENT,
        ) { _, args, _ ->
            handleTrackerCall(args, allowEventId = false) { parsedEvent ->
                YueTracker.putH5Event(parsedEvent.eventName, *parsedEvent.params.toTypedArray())
            }
        }

        registry.register(
            method = METHOD_TRACK_UMENG_EVENT,
        ) { _, args, _ ->
            handleTrackerCall(args, allowEventId = false) { parsedEvent ->
                YueTracker.putUmengEvent(parsedEvent.eventName, *parsedEvent.params.toTypedArray())
            }
        }

        // Registered with an explicit version and the only method allowing the eventId fallback;
        // it reports like trackUmengEvent.
        registry.register(
            method = METHOD_EVENT_REPORT,
            version = VERSION_EVENT_REPORT,
        ) { _, args, _ ->
            handleTrackerCall(args, allowEventId = true) { parsedEvent ->
                YueTracker.putUmengEvent(parsedEvent.eventName, *parsedEvent.params.toTypedArray())
            }
        }
    }

    private fun handleTrackerCall(
        args: String?,
        allowEventId: Boolean,
        report: (ParsedH5Event) -> Unit,
    ): WebBridgeResult {
        // Null, blank or unparsable args all give the empty-payload error, for example args "   "
        // or "[1]".
        val payloadJson = parsePayloadJson(args)
            ?: return WebBridgeResult.error(message = ERROR_EMPTY_PAYLOAD)
        val event = parsePayload(payloadJson, allowEventId = allowEventId)
            ?: return WebBridgeResult.error(message = emptyEventMessage(allowEventId))
        // The reporter runs only after both checks pass, so no event is sent for rejected input.
        report(event)
        return WebBridgeResult.success()
    }

    private fun parsePayloadJson(args: String?): JSONObject? {
        return args
            ?.takeIf(String::isNotBlank)
            ?.runCatching { JSONObject(this) }
            ?.getOrNull()
    }

    private fun parsePayload(payload: JSONObject, allowEventId: Boolean): ParsedH5Event? {
        val eventName = parseEventName(payload, allowEventId)
        // An empty name after trimming rejects the call even when params are present.
        if (eventName.isBlank()) return null
        return ParsedH5Event(
            eventName = eventName,
            params = parseParams(payload.optJSONObject(KEY_PARAMS)),
        )
    }

    private fun parseEventName(payload: JSONObject, allowEventId: Boolean): String {
        val name = payload.optString(KEY_EVENT_NAME).trim()
        // Example: {"eventName":" ","eventId":"open"} gives "open" for eventReport but "" for the
        // other methods, which are then rejected.
        if (name.isNotBlank() || !allowEventId) return name
        return payload.optString(KEY_EVENT_ID).trim()
    }

    private fun parseParams(paramsJson: JSONObject?): List<Pair<String, Any?>> {
        val params = mutableListOf<Pair<String, Any?>>()
        // Values are kept as the raw opt results, so nested JSONObject, JSONArray or
        // JSONObject.NULL pass through unchanged, in the iteration order of keys().
        paramsJson?.keys()?.forEach { key ->
            params += key to paramsJson.opt(key)
        }
        return params
    }

    private fun emptyEventMessage(allowEventId: Boolean): String {
        // The message names eventId only for the method that accepts it.
        return if (allowEventId) {
            ERROR_EMPTY_EVENT_ID_OR_NAME
        } else {
            ERROR_EMPTY_EVENT_NAME
        }
    }

    private data class ParsedH5Event(
        val eventName: String,
        val params: List<Pair<String, Any?>>,
    )

    private companion object {
        const val METHOD_TRACK_EVENT = "trackEvent"
        const val METHOD_TRACK_UMENG_EVENT = "trackUmengEvent"
        const val METHOD_EVENT_REPORT = "eventReport"
        const val VERSION_EVENT_REPORT = "1.0.0"
        const val KEY_EVENT_ID = "eventId"
        const val KEY_EVENT_NAME = "eventName"
        const val KEY_PARAMS = "params"
        const val ERROR_EMPTY_PAYLOAD = "Empty tracker payload."
        const val ERROR_EMPTY_EVENT_NAME = "Empty tracker event name."
        const val ERROR_EMPTY_EVENT_ID_OR_NAME = "Empty tracker event id or name."
    }
}
