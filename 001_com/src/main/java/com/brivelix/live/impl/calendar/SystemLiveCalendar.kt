/*
 * Puts live reservations into the Android calendar provider. Inserting picks a calendar, writes a
 * one-hour event with a ten-minute alert reminder, and then stores the new event id in private
 * SharedPreferences under the tenant id. Deleting takes that stored id out of preferences and
 * deletes the matching event, so each saved id can drive only one delete. Both public calls catch
 * any thrown failure, such as a SecurityException from missing calendar permission. They log it as
 * a warning when writers exist and return false.
 */
package com.brivelix.live.impl.calendar

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.provider.CalendarContract
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import java.util.Calendar
import java.util.TimeZone

class SystemLiveCalendar : LiveCalendar {

    override fun insertReservation(
        context: Context,
        title: String,
        description: String,
        startTimeMillis: Long?,
        tenantId: String
    ): Boolean = runCatching {
        // runCatching is inline, so this return leaves insertReservation directly with false and
        // nothing is logged.
        val calendarId = findCalendarId(context) ?: return false
        // A null start time means the event starts now and ends one hour later.
        val warpStartTime = startTimeMillis ?: Calendar.getInstance().timeInMillis
        val eventId = insertEvent(
            context = context,
            calendarId = calendarId,
            title = title,
            description = description,
            startMillis = warpStartTime
        ) ?: return false

        // Reminder rows reference the event id, so they can only be written after the event insert
        // has returned it.
        insertReminder(context, eventId)
        // The id is saved last. If it is never saved, as with a blank tenant id, deleteReservation
        // later finds nothing and returns false.
        saveEventId(context, tenantId, eventId)
        true
    }.onFailure { error ->
        val writers = Quill.selectWriters(QuillLevel.WARN, TAG)
        if (writers.isNotEmpty()) {
            Quill.publish(writers, QuillLevel.WARN, TAG, error, "Insert live calendar event failed.")
        }
    }.getOrDefault(false)

    override fun deleteReservation(
        context: Context,
        tenantId: String
    ): Boolean = runCatching {
        // The stored id is removed before the provider delete runs. A failing or empty delete
        // still leaves the key gone.
        val eventId = popEventId(context, tenantId) ?: return false
        // True only when at least one row was removed. An event the user already deleted yields
        // false.
        context.contentResolver.delete(
            ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId),
            null,
            null
        ) > 0
    }.onFailure { error ->
        val writers = Quill.selectWriters(QuillLevel.WARN, TAG)
        if (writers.isNotEmpty()) {
            Quill.publish(writers, QuillLevel.WARN, TAG, error, "Delete live calendar event failed.")
        }
    }.getOrDefault(false)

    private fun insertEvent(
        context: Context,
        calendarId: Long,
        title: String,
        description: String,
        startMillis: Long
    ): Long? {
        val values = ContentValues().apply {
            put(CalendarContract.Events.CALENDAR_ID, calendarId)
            put(CalendarContract.Events.TITLE, title)
            put(CalendarContract.Events.DESCRIPTION, description)
            put(CalendarContract.Events.DTSTART, startMillis)
            // For example, a start of 1,000,000 ms gives an end of 4,600,000 ms.
            put(CalendarContract.Events.DTEND, startMillis + EVENT_DURATION_MILLIS)
            // The event is tagged with the device's current default time zone.
            put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().id)
            put(CalendarContract.Events.HAS_ALARM, 1)
        }
        val eventUri = context.contentResolver.insert(CalendarContract.Events.CONTENT_URI, values)
        // parseId reads the trailing numeric path segment of the returned URI. A null URI means
        // the insert failed and yields null.
        return eventUri?.let { ContentUris.parseId(it) }
    }

    private fun insertReminder(context: Context, eventId: Long) {
        val reminderValues = ContentValues().apply {
            put(CalendarContract.Reminders.EVENT_ID, eventId)
            put(CalendarContract.Reminders.MINUTES, REMINDER_MINUTES)
            put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT)
        }
        context.contentResolver.insert(CalendarContract.Reminders.CONTENT_URI, reminderValues)
    }

    // Prefers the primary calendar, otherwise falls back to the first one found.
    private fun findCalendarId(context: Context): Long? {
        val projection = arrayOf(
            CalendarContract.Calendars._ID,
            CalendarContract.Calendars.IS_PRIMARY
        )
        context.contentResolver.query(
            CalendarContract.Calendars.CONTENT_URI,
            projection,
            null,
            null,
            null
        )?.use { cursor ->
            val idIndex = cursor.getColumnIndexOrThrow(CalendarContract.Calendars._ID)
            val primaryIndex = cursor.getColumnIndexOrThrow(CalendarContract.Calendars.IS_PRIMARY)
            var firstId: Long? = null
            // For example, with calendars 3 (not primary) and then 7 (primary), this returns 7. If
            // neither were primary, it would return 3.
            while (cursor.moveToNext()) {
                val calendarId = cursor.getLong(idIndex)
                if (firstId == null) {
                    firstId = calendarId
                }
                if (cursor.getInt(primaryIndex) == 1) return calendarId
            }
            return firstId
        }
        // Reached only when the query itself returns no cursor.
        return null
    }

    private fun saveEventId(context: Context, tenantId: String, eventId: Long) {
        // Blank tenant ids are skipped so they never share the bare "event_" key.
        if (tenantId.isBlank()) return
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            .edit()
            .putLong("$KEY_EVENT_PREFIX$tenantId", eventId)
            .apply()
    }

    private fun popEventId(context: Context, tenantId: String): Long? {
        if (tenantId.isBlank()) return null
        val key = "$KEY_EVENT_PREFIX$tenantId"
        val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        // The -1 sentinel separates a missing key from a stored id.
        val eventId = prefs.getLong(key, MISSING_EVENT_ID)
        if (eventId == MISSING_EVENT_ID) return null
        // apply writes asynchronously, but the in-memory preferences drop the key at once.
        prefs.edit().remove(key).apply()
        return eventId
    }

    private companion object {
        private const val TAG = "LiveCalendar"
        private const val EVENT_DURATION_MILLIS = 60 * 60 * 1_000L
        private const val REMINDER_MINUTES = 10
        private const val PREF_NAME = "live_book_calendar_store"
        private const val KEY_EVENT_PREFIX = "event_"
        private const val MISSING_EVENT_ID = -1L
    }
}
