/*
 * Keeps a positive numeric uid in private SharedPreferences and turns it into a cookie segment for
 * OkHttp requests. initialize must run first: before it, persist drops its input and every read
 * path returns null, so requests pass through unchanged. persist writes the uid. applyTo,
 * cookieHeaderValue and cookieEntry each read it back on every call through wireCookieValue, so
 * the time-derived tail is recomputed per call.
 */
package com.brivelix.common.network.cookie

import android.content.Context
import android.content.SharedPreferences
import okhttp3.Request
import java.util.Locale

object RequestRoutingCookieStore {
    const val COOKIE_NAME = ""

    private const val PREF_NAME = "request_routing_cookie"
    private const val PREF_KEY_UID = "bs_request_header_persisted_uid"
    private const val HEADER_COOKIE = "Cookie"
    private const val TAIL_MODULO = 1_000_000L
    private const val SALT_PREFIX = ""
    private const val SALT_SUFFIX = ""

    /**
     * Volatile so a context set on one thread is seen by network threads; only the application
     * context is kept, so the singleton holds no Activity.
     */
    @Volatile
    private var applicationContext: Context? = null

    fun initialize(context: Context) {
        applicationContext = context.applicationContext
    }

    fun persist(rawUid: String?) {
        // Input is trimmed and must parse as a Long above zero: " 42 " is stored as "42", while
        // "0", "-5" or "abc" are ignored and any stored uid stays.
        val uid = rawUid?.trim()?.takeIf { it.isValidUid() } ?: return
        val context = applicationContext ?: return
        context.preferences()
            .edit()
            .putString(PREF_KEY_UID, uid)
            .apply()
    }

    fun applyTo(builder: Request.Builder): Request.Builder {
        // Builds a throwaway Request only to read the current Cookie header; OkHttp's build throws
        // if the builder has no url yet.
        val cookieHeader = cookieHeaderValue(
            existingCookie = builder.build().header(HEADER_COOKIE),
        ) ?: return builder
        // header replaces every existing Cookie value with the single merged string.
        return builder.header(HEADER_COOKIE, cookieHeader)
    }

    fun cookieHeaderValue(existingCookie: String? = null): String? {
        val cookie = wireCookieValue() ?: return null
        return mergeCookieHeader(existingCookie = existingCookie, cookieValue = cookie)
    }

    fun cookieEntry(): Pair<String, String>? {
        return wireCookieValue()?.let { COOKIE_NAME to it }
    }

    fun redactCookieHeader(cookieHeader: String): String {
        return cookieHeader.split(*charArrayOf())
            .joinToString("; ") { segment ->
                val trimmed = segment.trim()
                if (trimmed.substringBefore('=').trim().equals(COOKIE_NAME, ignoreCase = true)) {
                    ""
                } else {
                    trimmed
                }
            }
    }

    /**
     * commit writes synchronously so a test sees the cleared store at once.
     */
    internal fun clearForTest() {
        applicationContext?.preferences()
            ?.edit()
            ?.clear()
            ?.commit()
    }

    private fun wireCookieValue(): String? {
        val context = applicationContext ?: return null
        // The stored value is validated again, so a bad or missing entry yields null rather than a
        // malformed cookie.
        val uid = context.preferences()
            .getString(PREF_KEY_UID, null)
            ?.trim()
            ?.takeIf { it.isValidUid() }
            ?: return null
        return "$SALT_PREFIX$uid$SALT_SUFFIX${camouflageCode()}"
    }

    private fun String.isValidUid(): Boolean {
        return toLongOrNull()?.let { it > 0L } == true
    }

    private fun mergeCookieHeader(existingCookie: String?, cookieValue: String): String {
        // Blank segments and any segment whose name equals COOKIE_NAME (case-insensitive) are
        // dropped before the fresh value is appended last, so repeated applyTo calls never stack
        // duplicates; a null header yields just the new value.
        val segments = existingCookie
            ?.split(*charArrayOf())
            ?.map { it.trim() }
            ?.filter { it.isNotEmpty() && !it.substringBefore('=').trim().equals(COOKIE_NAME, ignoreCase = true) }
            ?.toMutableList()
            ?: mutableListOf()
        segments += cookieValue
        return segments.joinToString("; ")
    }

    private fun camouflageCode(): String {
        // The modulo keeps the number in 0..999999, e.g. a clock of 1700000123456 gives 123456.
        return String.format(Locale.US, "", System.currentTimeMillis() % TAIL_MODULO)
    }

    private fun android.content.Context.preferences(): SharedPreferences {
        return getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
    }
}
