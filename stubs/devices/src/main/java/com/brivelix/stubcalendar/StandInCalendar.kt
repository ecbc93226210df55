// Stand-in for the phone's calendar provider (CalendarContract.AUTHORITY), the device's calendar that live
// reservations write their reminders into: one primary calendar among two, events and reminders kept as rows.
// It runs on Robolectric's content provider registry; the start command installs it, and the app's tests use it.
package com.brivelix.stubcalendar

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri
import android.provider.CalendarContract
import org.robolectric.Robolectric

class StandInCalendar : ContentProvider() {
    /** The events and reminders written so far, by id. */
    val events = linkedMapOf<Long, ContentValues>()
    val reminders = linkedMapOf<Long, ContentValues>()

    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?) =
        MatrixCursor(arrayOf(CalendarContract.Calendars._ID, CalendarContract.Calendars.IS_PRIMARY)).apply {
            addRow(arrayOf<Any>(2L, 0))
            addRow(arrayOf<Any>(5L, 1))
        }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val rows = if (uri.pathSegments[0] == "events") events else reminders
        val id = (rows.keys.maxOrNull() ?: 0L) + 1
        rows[id] = values!!
        return ContentUris.withAppendedId(uri, id)
    }

    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) =
        if (events.remove(ContentUris.parseId(uri)) != null) 1 else 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0

    override fun getType(uri: Uri): String? = null

    companion object {
        /** Puts the calendar provider on the phone. */
        fun install(): StandInCalendar = Robolectric.setupContentProvider(StandInCalendar::class.java, CalendarContract.AUTHORITY)
    }
}
