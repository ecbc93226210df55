/*
 * Starts system downloads for web URLs and answers later whether a URL's file has finished
 * downloading and is still on disk. enqueue validates the URL, cleans the file name, picks a free
 * name in the public Downloads folder, queues a DownloadManager request carrying cookies, and
 * saves a record keyed by the URL through the repository. findCompleted and completedUrls read
 * those records back, ask DownloadManager for the current status of each stored id, save the
 * refreshed record, and count it only when the status is completed and the local path is an
 * existing file. A URL is found only after a successful enqueue has stored its record; the
 * extension and MIME helpers read no stored state.
 */
package com.brivelix.web.file

import android.app.DownloadManager
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Environment
import android.webkit.URLUtil
import com.brivelix.common.network.cookie.RequestRoutingCookieStore
import com.brivelix.common.network.header.LastActiveMainTabHeader
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import java.io.File

/**
 * 文件下载与本地文件查询用例。
 *
 * 使用 DownloadManager 接管下载，并把系统 downloadId 持久化为记录，
 * 后续通过同一个下载 URL 和本地文件状态判断是否已下载。
 */
class WebFileDownloadManager(
    private val repository: WebFileDownloadRepository = WebFileDownloadRepository(),
) {

    /**
     * 创建系统下载任务。
     *
     * 成功时返回包含 download id 的下载记录；url 协议不合法、文件名无效、系统 DownloadManager 不可用
     * 或记录保存失败时返回失败结果。
     */
    fun enqueue(context: Context, url: String, fileName: String?): WebFileOperationResult<WebFileDownloadRecord> {
        val safeUrl = url.trim()
        if (!isHttpUrl(safeUrl)) {
            return WebFileOperationResult.failure(ERROR_INVALID_URL)
        }
        // getSystemService can return null, which is reported as its own error rather than as a
        // download failure.
        val downloadManager = context.getSystemService(DownloadManager::class.java)
            ?: return WebFileOperationResult.failure(ERROR_DOWNLOAD_MANAGER_UNAVAILABLE)
        // Null when cleaning leaves nothing, for example a name of "..." trims down to blank.
        val safeFileName = resolveSafeFileName(safeUrl, fileName)
            ?: return WebFileOperationResult.failure(ERROR_INVALID_FILE_NAME)
        // The name is checked against files on disk and against names already held by records, so
        // a new download never reuses either.
        val targetFile = createDownloadFile(context, safeFileName)
        val targetFileName = targetFile.name
        return runCatching {
            // The result of mkdirs is ignored; if the folder is still missing, the request or
            // enqueue can throw, and the error lands in getOrElse below.
            targetFile.parentFile?.mkdirs()
            // This file URI is only the starting localUri; refreshRecordStatus replaces it with
            // the system's local URI once that is non-blank.
            val targetUri = Uri.fromFile(targetFile)
            val request = DownloadManager.Request(Uri.parse(safeUrl)).apply {
                setTitle(targetFileName)
                setDescription(targetFileName)
                setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                setAllowedOverMetered(true)
                setAllowedOverRoaming(true)
                // The same folder and name that createDownloadFile checked, so the stored file URI
                // and the real target agree.
                setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, targetFileName)
                allowScanningByMediaScanner()
                // DownloadManager 的系统请求不会自动携带 Cookie，需要手动添加。
                RequestRoutingCookieStore.cookieHeaderValue()?.let { cookieHeader ->
                    addRequestHeader(HEADER_COOKIE, cookieHeader)
                }
                // Runs on the request builder before enqueue, so whatever addTo sets is sent with
                // the download.
                LastActiveMainTabHeader.addTo(this)
            }
            // The returned id is the only link later status queries use to find this task.
            val downloadId = downloadManager.enqueue(request)
            // Status starts as queued whatever the system reports; the real state is read only
            // when a lookup refreshes the record.
            val record = WebFileDownloadRecord(
                url = safeUrl,
                downloadId = downloadId,
                fileName = targetFileName,
                localUri = targetUri.toString(),
                status = STATUS_QUEUED,
                updatedAtMillis = System.currentTimeMillis(),
            )
            // runCatching is inline, so this return leaves enqueue directly; the system task is
            // removed first so no download runs without a record that lookups could find.
            if (!repository.save(context, record)) {
                downloadManager.remove(downloadId)
                return WebFileOperationResult.failure(ERROR_SAVE_RECORD_FAILED)
            }
            WebFileOperationResult.success(record)
        }.getOrElse { throwable ->
            val writers = Quill.selectWriters(QuillLevel.ERROR, TAG)
            if (writers.isNotEmpty()) {
                Quill.publish(writers, QuillLevel.ERROR, TAG, throwable, "Failed to enqueue web file download.")
            }
            // Any exception in the block ends up as this one error string; the throwable itself
            // goes only to the log.
            WebFileOperationResult.failure(ERROR_DOWNLOAD_FAILED)
        }
    }

    /**
     * 查询某个 URL 是否已有可打开的本地文件。
     *
     * 系统下载状态完成且本地文件存在时返回成功；否则返回失败结果。
     */
    fun findCompleted(context: Context, url: String): WebFileOperationResult<WebFileDownloadRecord> {
        val record = repository.find(context, url.trim())
            ?: return WebFileOperationResult.failure(ERROR_FILE_NOT_FOUND)
        // Null when DownloadManager has no row for the id, the row has no status column, or the
        // query throws; all of these report file not found.
        val updated = refreshRecordStatus(context, record)
            ?: return WebFileOperationResult.failure(ERROR_FILE_NOT_FOUND)
        // Queued, running and failed records report the same failure as a missing record.
        return if (isCompletedFileExists(updated)) {
            WebFileOperationResult.success(updated)
        } else {
            WebFileOperationResult.failure(ERROR_FILE_NOT_FOUND)
        }
    }

    /**
     * 批量返回已完成且本地文件仍存在的下载 URL。
     *
     * urls 为空时返回全部已完成的有效记录；传入 urls 时只查询其中的下载链接。
     */
    fun completedUrls(context: Context, urls: List<String>?): Set<String> {
        // A null or empty list means no filter, but [" "] trims to [""] and filters down to an
        // empty, non-null set, which then matches no record.
        val urlFilter = urls?.takeIf(List<String>::isNotEmpty)?.map(String::trim)?.filter(String::isNotBlank)?.toSet()
        val records = if (urlFilter == null) {
            repository.all(context)
        } else {
            // Exact string match; stored URLs were trimmed at enqueue, just as these were.
            repository.all(context).filter { it.url in urlFilter }
        }
        if (records.isEmpty()) return emptySet()

        // Each matched record is re-queried and saved again, so this call writes to the repository
        // once per record.
        return records.mapNotNull { record ->
            val updated = refreshRecordStatus(context, record) ?: return@mapNotNull null
            updated.takeIf(::isCompletedFileExists)?.url
        }.toSet()
    }

    /**
     * 判断文件扩展名是否在允许直接打开的白名单内。
     */
    fun isAllowedOpenFile(fileName: String): Boolean {
        // With no dot the extension is "" and is refused; "Report.PDF" gives "pdf", and "a.tar.gz"
        // gives only "gz".
        val extension = fileName.substringAfterLast('.', "").lowercase()
        return extension in ALLOWED_OPEN_EXTENSIONS
    }

    /**
     * 根据文件名推导打开文件时使用的 MIME type。
     *
     * 未知扩展名返回通配 MIME。
     */
    fun mimeType(fileName: String): String =
        when (fileName.substringAfterLast('.', "").lowercase()) {
            // Uses the same extension rule as isAllowedOpenFile; each of the nine allowed
            // extensions has its own MIME type here.
            EXT_PDF -> MIME_PDF
            EXT_DOC -> MIME_WORD
            EXT_DOCX -> MIME_WORD_OPENXML
            EXT_XLS -> MIME_EXCEL
            EXT_XLSX -> MIME_EXCEL_OPENXML
            EXT_TXT -> MIME_TEXT
            EXT_JPG -> MIME_JPEG
            EXT_JPEG -> MIME_JPEG
            EXT_PNG -> MIME_PNG
            else -> MIME_ANY
        }

    /** 根据系统下载 id 刷新最新状态和本地 URI，并保存更新后的记录。 */
    private fun refreshRecordStatus(context: Context, record: WebFileDownloadRecord): WebFileDownloadRecord? {
        val downloadManager = context.getSystemService(DownloadManager::class.java) ?: return null
        return runCatching {
            val query = DownloadManager.Query().setFilterById(record.downloadId)
            // A null cursor makes the whole result null; use closes the cursor on every path.
            downloadManager.query(query)?.use { cursor ->
                if (!cursor.moveToFirst()) return@use null
                val status = cursor.readIntColumn(DownloadManager.COLUMN_STATUS) ?: return@use null
                val localUri = cursor.readStringColumn(DownloadManager.COLUMN_LOCAL_URI)
                    ?.takeIf(String::isNotBlank) ?: record.localUri
                // The result of save is ignored, so the refreshed record is returned even if
                // saving it fails.
                record.copy(
                    status = status.toRecordStatus(),
                    localUri = localUri,
                    updatedAtMillis = System.currentTimeMillis(),
                ).also { repository.save(context, it) }
            }
        }.getOrElse { throwable ->
            val writers = Quill.selectWriters(QuillLevel.ERROR, TAG)
            if (writers.isNotEmpty()) {
                Quill.publish(writers, QuillLevel.ERROR, TAG, throwable, "Failed to query web file download status.")
            }
            null
        }
    }

    /** 列不存在时返回 null。 */
    private fun Cursor.readIntColumn(columnName: String): Int? {
        // getColumnIndex returns -1 for a column the cursor lacks.
        val columnIndex = getColumnIndex(columnName)
        return if (columnIndex >= 0) getInt(columnIndex) else null
    }

    /** 列不存在时返回 null。 */
    private fun Cursor.readStringColumn(columnName: String): String? {
        val columnIndex = getColumnIndex(columnName)
        return if (columnIndex >= 0) getString(columnIndex) else null
    }

    /** 完成状态且本地文件真实存在时返回 true。 */
    private fun isCompletedFileExists(record: WebFileDownloadRecord): Boolean =
        record.status == STATUS_COMPLETED &&
            Uri.parse(record.localUri).path?.let { path -> File(path).exists() } == true &&
            Uri.parse(record.localUri).path?.let { path -> File(path).isFile } == true

    /** 只接受 http/https URL。 */
    private fun isHttpUrl(url: String): Boolean {
        // Uri.parse does not validate, so "example.com/a.pdf" parses with a null scheme, and
        // neither comparison matches it.
        val uri = runCatching { Uri.parse(url) }.getOrNull() ?: return false
        return uri.scheme.equals(SCHEME_HTTP, ignoreCase = true) || uri.scheme.equals(SCHEME_HTTPS, ignoreCase = true)
    }

    /**
     * 解析并清洗下载文件名。
     *
     * 传入的 fileName 为空时从 URL 猜测；无论来源如何都去掉路径分隔和控制字符，
     * 避免 DownloadManager 目标路径被非法文件名逃逸到目录外。
     */
    private fun resolveSafeFileName(url: String, fileName: String?): String? {
        // A non-blank given name wins; otherwise URLUtil guesses one from the URL, with no content
        // disposition or MIME type.
        val rawFileName = fileName?.trim()?.takeIf(String::isNotBlank)
            ?: URLUtil.guessFileName(url, null, null)
        // Keeps only the last segment for either separator: "../dir\\x.pdf" becomes "x.pdf".
        val pathName = rawFileName.substringAfterLast('/').substringAfterLast('\\')
        // "a:b?.pdf" becomes "a_b_.pdf"; leading and trailing dots and spaces are then stripped.
        val safeName = pathName.replace(UNSAFE_FILE_NAME_REGEX, "_").trim('.', ' ')
        return safeName.takeIf(String::isNotBlank)
    }

    /** 为本次下载选择不会覆盖已有文件或已有记录的目标路径。重名时使用 "name (1).ext" 递增命名。 */
    private fun createDownloadFile(context: Context, fileName: String): File {
        val directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        // Names come from every record, including those whose files are gone, so a deleted file's
        // name stays taken.
        val existingFileNames = repository.all(context).mapNotNull { record ->
            Uri.parse(record.localUri).path?.let { File(it).name }
        }.toSet()
        val initialFile = File(directory, fileName)
        if (!initialFile.exists() && initialFile.name !in existingFileNames) {
            return initialFile
        }

        // Requiring index > 0 keeps a leading-dot name whole: ".env" becomes ".env (1)", not "
        // (1).env".
        val separatorIndex = fileName.lastIndexOf('.')
        val baseName = if (separatorIndex > 0) fileName.substring(0, separatorIndex) else fileName
        val extension = if (separatorIndex > 0) fileName.substring(separatorIndex) else ""
        var suffix = 1
        while (true) {
            // "report.pdf" taken gives "report (1).pdf", then "report (2).pdf"; the loop ends only
            // when a name is free.
            val candidate = File(directory, "$baseName ($suffix)$extension")
            if (!candidate.exists() && candidate.name !in existingFileNames) {
                return candidate
            }
            suffix += 1
        }
    }

    /** 将 Android DownloadManager 状态映射为内部统一状态字符串。 */
    private fun Int.toRecordStatus(): String =
        when (this) {
            // Pending and paused both count as queued; any other code, failure included, maps to
            // failed.
            DownloadManager.STATUS_SUCCESSFUL -> STATUS_COMPLETED
            DownloadManager.STATUS_RUNNING -> STATUS_RUNNING
            DownloadManager.STATUS_PENDING -> STATUS_QUEUED
            DownloadManager.STATUS_PAUSED -> STATUS_QUEUED
            else -> STATUS_FAILED
        }

    private companion object {
        const val TAG = "WebFileDownloadManager"
        /**
         * These strings are the only failure detail callers receive.
         */
        const val ERROR_DOWNLOAD_FAILED = "download failed"
        const val ERROR_FILE_NOT_FOUND = "file not found"
        const val ERROR_INVALID_FILE_NAME = "invalid fileName"
        const val ERROR_INVALID_URL = "invalid url"
        const val ERROR_DOWNLOAD_MANAGER_UNAVAILABLE = "download manager unavailable"
        const val ERROR_SAVE_RECORD_FAILED = "download record save failed"
        const val SCHEME_HTTP = "http"
        const val SCHEME_HTTPS = "https"
        /**
         * These values are written into records, and the check for a finished file compares
         * against completed.
         */
        const val STATUS_QUEUED = "queued"
        const val STATUS_RUNNING = "running"
        const val STATUS_COMPLETED = "completed"
        const val STATUS_FAILED = "failed"
        const val HEADER_COOKIE = "Cookie"
        const val MIME_ANY = "*/*"
        const val MIME_PDF = "application/pdf"
        const val MIME_WORD = "application/msword"
        const val MIME_EXCEL = "application/vnd.ms-excel"
        const val MIME_WORD_OPENXML = "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
        const val MIME_EXCEL_OPENXML = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
        const val MIME_TEXT = "text/plain"
        const val MIME_JPEG = "image/jpeg"
        const val MIME_PNG = "image/png"
        const val EXT_PDF = "pdf"
        const val EXT_DOC = "doc"
        const val EXT_DOCX = "docx"
        const val EXT_XLS = "xls"
        const val EXT_XLSX = "xlsx"
        const val EXT_TXT = "txt"
        const val EXT_JPG = "jpg"
        const val EXT_JPEG = "jpeg"
        const val EXT_PNG = "png"
        /**
         * Holds exactly the nine extensions that mimeType maps to a specific type.
         */
        val ALLOWED_OPEN_EXTENSIONS = setOf(
            EXT_XLSX,
            EXT_XLS,
            EXT_DOC,
            EXT_DOCX,
            EXT_PDF,
            EXT_TXT,
            EXT_JPG,
            EXT_JPEG,
            EXT_PNG,
        )
        /**
         * Matches control characters U+0000 to U+001F and U+007F, plus < > : " / \ | ? *;
         * resolveSafeFileName replaces each with an underscore.
         */
        val UNSAFE_FILE_NAME_REGEX = Regex("[\\u0000-\\u001F\\u007F<>:\"/\\\\|?*]")
    }
}
