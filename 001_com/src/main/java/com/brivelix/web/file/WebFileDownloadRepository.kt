/*
 * Stores download records, one per URL, as a single JSON array string in private shared
 * preferences. save reads the whole list through all, drops any entry with the same URL, appends
 * the new one and writes the list back. find and all parse that string again on every call, so
 * nothing is cached between calls. On read, rows lacking url, fileName, localUri or status are
 * dropped, and text that cannot be parsed gives an empty list instead of an error.
 */
package com.brivelix.web.file

import android.content.Context
import android.content.SharedPreferences
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import org.json.JSONArray
import org.json.JSONObject

class WebFileDownloadRepository {
    fun save(context: Context, record: WebFileDownloadRecord): Boolean {
        return try {
            // The whole list is rewritten on each save, so saving an existing URL moves its record
            // to the end: [a, b] plus a new a gives [b, a].
            val current = all(context).toMutableList()
            current.removeAll { it.url == record.url }
            current.add(record)
            // apply writes in the background, so true means the edit was queued, not that it
            // reached disk.
            preferences(context).edit()
                .putString(KEY_RECORDS, toJson(current))
                .apply()
            true
        } catch (throwable: Throwable) {
            // The error is logged only when a writer is selected for ERROR level, and the caller
            // sees only false.
            val level = QuillLevel.ERROR
            val writers = Quill.selectWriters(level, "WebFileDownloadRepository")
            if (writers.isNotEmpty()) {
                Quill.publish(writers, level, "WebFileDownloadRepository", throwable, "Failed to save web file download record.")
            }
            false
        }
    }

    /**
     * save removes any earlier record with the same URL before adding, so the first match is the
     * only one.
     */
    fun find(context: Context, url: String): WebFileDownloadRecord? =
        all(context).firstOrNull { it.url == url }

    fun all(context: Context): List<WebFileDownloadRecord> {
        // A missing key and a blank string both give an empty list without any parsing.
        val raw = preferences(context).getString(KEY_RECORDS, null).orEmpty()
        if (raw.isBlank()) return emptyList()
        return try {
            val rows = JSONArray(raw)
            buildList {
                for (index in 0 until rows.length()) {
                    // Non-object entries are skipped and invalid rows become null in toRecord, so
                    // one bad row does not discard the others.
                    val row = rows.optJSONObject(index) ?: continue
                    toRecord(row)?.let(::add)
                }
            }
        } catch (throwable: Throwable) {
            // Text that is not a JSON array ends up here and gives an empty list, so a later save
            // writes a list holding only the new record.
            val level = QuillLevel.ERROR
            val writers = Quill.selectWriters(level, "WebFileDownloadRepository")
            if (writers.isNotEmpty()) {
                Quill.publish(writers, level, "WebFileDownloadRepository", throwable, "Failed to parse web file download records.")
            }
            emptyList()
        }
    }

    private fun preferences(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    private fun toJson(records: List<WebFileDownloadRecord>): String {
        val array = JSONArray()
        records.forEach { record ->
            array.put(
                JSONObject()
                    .put("url", record.url)
                    .put("downloadId", record.downloadId)
                    .put("fileName", record.fileName)
                    .put("localUri", record.localUri)
                    .put("status", record.status)
                    .put("updatedAtMillis", record.updatedAtMillis)
            )
        }
        return array.toString()
    }

    /**
     * Strings are trimmed before the blank check, so "  " counts as missing. downloadId falls back
     * to -1 and updatedAtMillis to 0 when they are absent or not numeric.
     */
    private fun toRecord(row: JSONObject): WebFileDownloadRecord? {
        val url = row.optString("url", "").trim()
        val fileName = row.optString("fileName", "").trim()
        val localUri = row.optString("localUri", "").trim()
        val status = row.optString("status", "").trim()
        if (url.isBlank() || fileName.isBlank() || localUri.isBlank() || status.isBlank()) return null
        return WebFileDownloadRecord(
            url = url,
            downloadId = row.optLong("downloadId", -1L),
            fileName = fileName,
            localUri = localUri,
            status = status,
            updatedAtMillis = row.optLong("updatedAtMillis", 0L)
        )
    }

    private companion object {
        const val PREFS_NAME = "web_file_download_records"
        const val KEY_RECORDS = "download_records"
    }
}
