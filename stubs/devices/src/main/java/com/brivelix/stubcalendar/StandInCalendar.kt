// Stand-in for the phone's calendar provider (CalendarContract.AUTHORITY), the device's calendar that live
// reservations write their reminders into: one primary calendar among two, events and reminders kept as rows; and
// the phone's calendar app, which lists the events with their reminders.
// It runs on Robolectric's content provider registry and package manager; the start command installs it, and the
// app's tests use it.
package com.brivelix.stubcalendar

import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import android.provider.CalendarContract
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.ComponentActivity
import java.text.SimpleDateFormat
import java.util.Date
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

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
        /** The calendar app on the phone. */
        val APP = ComponentName("com.android.calendar", StandInCalendarApp::class.java.name)
        private lateinit var installed: StandInCalendar

        /** Puts the calendar provider and its app on the phone. */
        fun install(context: Context): StandInCalendar {
            shadowOf(context.packageManager).addActivityIfNotPresent(APP)
            installed = Robolectric.setupContentProvider(StandInCalendar::class.java, CalendarContract.AUTHORITY)
            return installed
        }
    }

    /** The phone's calendar app: each event with its start and its reminders. */
    class StandInCalendarApp : ComponentActivity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            val list = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
            list.addView(TextView(this).apply { text = "日历" })
            val calendar = installed
            calendar.events.forEach { (id, event) ->
                val start = event.getAsLong(CalendarContract.Events.DTSTART)?.let { SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date(it)) }
                val reminders = calendar.reminders.values.filter { it.getAsLong(CalendarContract.Reminders.EVENT_ID) == id }
                    .map { "提前${it.getAsInteger(CalendarContract.Reminders.MINUTES)}分钟提醒" }
                list.addView(TextView(this).apply {
                    text = listOfNotNull(event.getAsString(CalendarContract.Events.TITLE), start, *reminders.toTypedArray()).joinToString(" ")
                })
            }
            setContentView(list)
        }
    }
}
