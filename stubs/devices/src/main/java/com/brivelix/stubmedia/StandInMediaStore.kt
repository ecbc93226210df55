// Stand-in for the phone's media store (authority "media"), the device's photo library: image rows in memory, their
// files under the external storage root (RELATIVE_PATH/DISPLAY_NAME when no DATA is given). Inserts notify
// observers, as the system's does; a query of the volume's Files table sees its images too, as the picker asks it.
// It runs on Robolectric's content provider registry; the start command installs it, and the tests use it.
package com.brivelix.stubmedia

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import java.io.File
import org.robolectric.Robolectric

class StandInMediaStore : ContentProvider() {
    private val rows = mutableListOf<ContentValues>()

    override fun onCreate() = true

    @Synchronized
    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val row = ContentValues(values)
        val id = rows.size + 1L
        row.put(MediaStore.MediaColumns._ID, id)
        row.put("volume_uri", uri.toString())
        if (!row.containsKey(MediaStore.MediaColumns.DATA)) {
            val file = File(
                File(Environment.getExternalStorageDirectory(), row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH)),
                row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME),
            )
            row.put(MediaStore.MediaColumns.DATA, file.path)
        }
        if (!row.containsKey(MediaStore.MediaColumns.DATE_ADDED)) {
            row.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000)
        }
        rows += row
        context!!.contentResolver.notifyChange(uri, null)
        return ContentUris.withAppendedId(uri, id)
    }

    /** The rows of uri's volume (all media of the volume for its Files table), newest first; the selection is not applied. */
    @Synchronized
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor {
        val volume = uri.pathSegments[0]
        val allMedia = uri == MediaStore.Files.getContentUri(volume)
        return MatrixCursor(projection).apply {
            rows.asReversed()
                .filter { row -> row.getAsString("volume_uri").let { it == uri.toString() || allMedia && it.startsWith("content://media/$volume/") } }
                .forEach { row -> addRow(projection!!.map { row.get(it) }) }
        }
    }

    @Synchronized
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?): Int {
        row(uri).putAll(values)
        return 1
    }

    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0

    override fun getType(uri: Uri): String? = row(uri).getAsString(MediaStore.MediaColumns.MIME_TYPE)

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val file = File(row(uri).getAsString(MediaStore.MediaColumns.DATA))
        file.parentFile!!.mkdirs()
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode))
    }

    @Synchronized
    private fun row(uri: Uri): ContentValues = rows[ContentUris.parseId(uri).toInt() - 1]

    companion object {
        /** Puts the media store on the phone. */
        @JvmStatic
        fun install(): StandInMediaStore = Robolectric.setupContentProvider(StandInMediaStore::class.java, "media")
    }
}
