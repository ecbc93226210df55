// Stand-in for the phone's download manager (the system's download service): each download an app queued in
// DownloadManager (Robolectric's shadow keeps the requests) is fetched from its URL with the request's headers, written
// to its destination, marked successful (or failed) with its size, and announced with ACTION_DOWNLOAD_COMPLETE to the
// app that queued it, as the system does.
// It runs on Robolectric's DownloadManager shadow; the start command runs it between steps, and the tests through it.
package com.brivelix.stubdownloads

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.os.Environment
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import org.robolectric.Shadows.shadowOf

class StandInDownloadManager(private val context: Context) {
    /**
     * Runs every download still waiting; returns what the phone's notification says of each ("<title>: 下载完成" or
     * "<title>: 下载失败").
     */
    fun runQueued(): List<String> {
        val manager = context.getSystemService(DownloadManager::class.java)
        val waiting = manager.query(DownloadManager.Query()).use { rows ->
            buildList {
                while (rows.moveToNext()) {
                    val status = rows.getInt(rows.getColumnIndex(DownloadManager.COLUMN_STATUS))
                    if (status != DownloadManager.STATUS_SUCCESSFUL && status != DownloadManager.STATUS_FAILED) {
                        add(rows.getLong(rows.getColumnIndex(DownloadManager.COLUMN_ID)))
                    }
                }
            }
        }
        return waiting.map { id -> run(manager, id) }
    }

    private fun run(manager: DownloadManager, id: Long): String {
        val request = shadowOf(shadowOf(manager).getRequest(id))
        request.status = DownloadManager.STATUS_RUNNING
        val target = request.destination?.path?.let(::File)
            ?: File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), request.title.toString())
        val size = runCatching {
            val connection = URL(request.uri.toString()).openConnection() as HttpURLConnection
            connection.connectTimeout = 10_000
            connection.readTimeout = 30_000
            request.requestHeaders.forEach { connection.addRequestProperty(it.first, it.second) }
            check(connection.responseCode == HttpURLConnection.HTTP_OK) { "HTTP ${connection.responseCode}" }
            target.parentFile?.mkdirs()
            connection.inputStream.use { input -> target.outputStream().use { input.copyTo(it) } }
        }.getOrNull()
        request.totalSize = size ?: -1
        request.bytesSoFar = size ?: 0
        request.status = if (size != null) DownloadManager.STATUS_SUCCESSFUL else DownloadManager.STATUS_FAILED
        context.sendBroadcast(
            Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id).setPackage(context.packageName),
        )
        return if (size != null) "${request.title}: 下载完成 ($size bytes)" else "${request.title}: 下载失败"
    }
}
