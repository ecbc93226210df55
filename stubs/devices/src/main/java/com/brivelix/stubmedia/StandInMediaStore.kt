// Stand-in for the phone's media store (authority "media"), the device's photo library: image rows in an in-memory
// SQLite table, their files under the external storage root (RELATIVE_PATH/DISPLAY_NAME when no DATA is given).
// Publishing a pending item (IS_PENDING back to 0) fills its size, its picture's size and its bucket from the file;
// the images' thumbnails table answers each picture as its own (mini kind) thumbnail.
// Inserts notify observers, as the system's does; a query of the volume's Files table sees its images too, as the
// picker asks it. Queries apply their selection and its arguments, the sort (rows of equal keys newest first) and the
// SQL limit of a query Bundle, as the system's does for the picker's pages.
// It runs on Robolectric's content provider registry; the start command installs it, and the tests use it.
package com.brivelix.stubmedia

import android.content.ContentProvider
import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.CancellationSignal
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import java.io.File
import org.robolectric.Robolectric

class StandInMediaStore : ContentProvider() {
    private val db = SQLiteDatabase.create(null).apply {
        execSQL(
            "CREATE TABLE files (_id INTEGER PRIMARY KEY, volume_uri TEXT, media_type INTEGER, _data TEXT, " +
                "_display_name TEXT, mime_type TEXT, relative_path TEXT, _size INTEGER, width INTEGER, height INTEGER, " +
                "duration INTEGER, orientation INTEGER, bucket_id INTEGER, bucket_display_name TEXT, " +
                "date_added INTEGER, date_modified INTEGER, is_pending INTEGER)",
        )
    }

    override fun onCreate() = true

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val row = ContentValues(values)
        row.put("volume_uri", uri.toString())
        val image = row.getAsString(MediaStore.MediaColumns.MIME_TYPE).orEmpty().startsWith("image/")
        row.put(MediaStore.Files.FileColumns.MEDIA_TYPE, if (image) MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE else MediaStore.Files.FileColumns.MEDIA_TYPE_NONE)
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
        if (!row.containsKey(MediaStore.MediaColumns.DATE_MODIFIED)) {
            row.put(MediaStore.MediaColumns.DATE_MODIFIED, row.getAsLong(MediaStore.MediaColumns.DATE_ADDED))
        }
        val id = db.insertOrThrow("files", null, row)
        context!!.contentResolver.notifyChange(uri, null)
        return ContentUris.withAppendedId(uri, id)
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor =
        select(uri, projection, selection, args, sort, null)

    override fun query(uri: Uri, projection: Array<out String>?, queryArgs: Bundle?, signal: CancellationSignal?): Cursor = select(
        uri, projection,
        queryArgs?.getString(ContentResolver.QUERY_ARG_SQL_SELECTION),
        queryArgs?.getStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS),
        queryArgs?.getString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER),
        queryArgs?.getString(ContentResolver.QUERY_ARG_SQL_LIMIT),
    )

    /** The rows of uri's table (all media of the volume for its Files table), or its one row, that the query selects. */
    private fun select(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?, limit: String?): Cursor {
        val segments = uri.pathSegments
        val id = segments.last().toLongOrNull()
        val table = "content://media/" + (if (id == null) segments else segments.dropLast(1)).joinToString("/")
        val allMedia = table == MediaStore.Files.getContentUri(segments[0]).toString()
        val where = StringBuilder(if (allMedia) "volume_uri LIKE ?" else "volume_uri = ?")
        val whereArgs = mutableListOf(if (allMedia) "content://media/${segments[0]}/%" else table)
        if (id != null) where.append(" AND _id = ?").also { whereArgs += id.toString() }
        if (!selection.isNullOrEmpty()) where.append(" AND ($selection)").also { whereArgs += args.orEmpty() }
        // The images' thumbnails table (mini kind): each picture is its own thumbnail.
        val thumbnails = segments.getOrNull(2) == "thumbnails"
        val rows = if (!thumbnails) "files" else
            "(SELECT _id, _id AS image_id, ${MediaStore.Images.Thumbnails.MINI_KIND} AS kind, _data, width, height, ? AS volume_uri FROM files WHERE volume_uri = ?)"
        if (thumbnails) whereArgs.addAll(0, listOf(table, table.removeSuffix("thumbnails") + "media"))
        val sql = "SELECT ${projection?.joinToString() ?: "*"} FROM $rows WHERE $where ORDER BY " +
            (if (sort.isNullOrEmpty()) "" else "$sort, ") + "_id DESC" + (if (limit.isNullOrEmpty()) "" else " LIMIT $limit")
        return db.rawQuery(sql, whereArgs.toTypedArray())
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?): Int {
        val row = ContentValues(values)
        // Publishing a pending item (IS_PENDING back to 0) scans its file, as the system's does: its size, the
        // picture's size and its bucket (the folder it lies in).
        if (row.getAsInteger(MediaStore.MediaColumns.IS_PENDING) == 0) {
            val file = File(column(uri, MediaStore.MediaColumns.DATA))
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(file.path, bounds)
            row.put(MediaStore.MediaColumns.SIZE, file.length())
            row.put(MediaStore.MediaColumns.WIDTH, bounds.outWidth.coerceAtLeast(0))
            row.put(MediaStore.MediaColumns.HEIGHT, bounds.outHeight.coerceAtLeast(0))
            row.put(MediaStore.MediaColumns.BUCKET_ID, file.parentFile!!.path.lowercase().hashCode())
            row.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, file.parentFile!!.name)
        }
        return db.update("files", row, "_id = ?", arrayOf(ContentUris.parseId(uri).toString()))
    }

    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0

    override fun getType(uri: Uri): String? = column(uri, MediaStore.MediaColumns.MIME_TYPE)

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val file = File(column(uri, MediaStore.MediaColumns.DATA))
        file.parentFile!!.mkdirs()
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode))
    }

    private fun column(uri: Uri, name: String): String =
        db.rawQuery("SELECT $name FROM files WHERE _id = ?", arrayOf(ContentUris.parseId(uri).toString())).use { it.moveToFirst(); it.getString(0) }

    companion object {
        /** Puts the media store on the phone. */
        @JvmStatic
        fun install(): StandInMediaStore = Robolectric.setupContentProvider(StandInMediaStore::class.java, "media")
    }
}
