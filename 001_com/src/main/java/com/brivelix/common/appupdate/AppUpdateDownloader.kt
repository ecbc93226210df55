/*
 * Downloads an app update package into the app's cache directory. It retries transient network
 * failures and resumes from whatever bytes an earlier attempt left on disk. download validates the
 * URL, resolves the target file, then calls downloadOnce in a loop. Each attempt reads the current
 * file length, sends it as a Range start through executeRequest, and appends to or overwrites the
 * file depending on the response code. Progress flows back through the caller's suspend callback,
 * throttled during the copy and always sent once at the end.
 */
package com.brivelix.common.appupdate

import android.content.Context
import com.brivelix.common.network.cookie.RequestRoutingCookieStore
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * 应用更新下载器
 *
 * 支持 Range 断点续传与按次数递增延迟的重试，下载完成后返回本地文件。
 */
internal class AppUpdateDownloader(context: Context) {
    /**
     * Only the application context is kept, so the downloader holds no reference to a
     * shorter-lived context.
     */
    private val applicationContext = context.applicationContext

    /**
     * Built on first request and shared by every attempt; connect, read and write each time out
     * after 30 seconds.
     */
    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(NETWORK_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .readTimeout(NETWORK_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .writeTimeout(NETWORK_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .build()
    }

    /**
     * 根据 [url] 与 [fileName] 在本地下载文件，并返回最终文件句柄。
     */
    suspend fun download(
        url: String,
        fileName: String,
        onProgress: suspend (downloadedBytes: Long, totalBytes: Long) -> Unit,
    ): File = withContext(Dispatchers.IO) {
        // Rejects anything OkHttp cannot parse as an http or https URL before the disk is touched.
        if (url.toHttpUrlOrNull() == null) {
            throw IllegalArgumentException("Unsupported app update URL.")
        }

        val targetFile = targetFile(fileName)
        // attempt counts retries, not tries: with MAX_RETRY_COUNT of 3 there are at most four
        // downloadOnce calls, waiting 1000, 2000 and 3000 ms between them.
        var attempt = 0
        while (true) {
            try {
                downloadOnce(
                    url = url,
                    targetFile = targetFile,
                    onProgress = onProgress,
                )
                break
            } catch (throwable: Exception) {
                // Cancellation is rethrown at once so a cancelled download is never retried.
                if (throwable is CancellationException) {
                    throw throwable
                }
                // Non-retryable errors, including HTTP failures, surface immediately; the partial
                // file stays on disk so a later call can resume from it.
                if (!isRetryable(throwable) || attempt >= MAX_RETRY_COUNT) {
                    throw throwable
                }
                attempt += 1
                delay(RETRY_DELAY_MILLIS * attempt)
            }
        }
        targetFile
    }

    /**
     * 返回应用缓存目录中用于保存更新包的目标文件位置。
     */
    fun targetFile(fileName: String): File {
        val directory = File(applicationContext.cacheDir, DOWNLOAD_DIRECTORY_NAME)
        if (!directory.exists() && !directory.mkdirs()) {
            throw IllegalStateException("Unable to create app update download directory.")
        }
        return File(directory, fileName)
    }

    /**
     * 执行一次下载尝试，支持基于 `Range` 头的断点续传。
     */
    private suspend fun downloadOnce(
        url: String,
        targetFile: File,
        onProgress: suspend (downloadedBytes: Long, totalBytes: Long) -> Unit,
    ) {
        // The length of an earlier partial or complete file becomes the resume offset; a missing
        // file starts at 0.
        var downloadedBytes = targetFile.takeIf { it.isFile }?.length() ?: 0L
        var response = executeRequest(
            url = url,
            downloadedBytes = downloadedBytes,
        )
        // 416 means the offset lies outside the resource, for example a file already complete from
        // an earlier run; it is deleted and fetched whole without Range.
        if (response.code == HTTP_RANGE_NOT_SATISFIABLE) {
            response.close()
            if (targetFile.exists() && !targetFile.delete()) {
                throw IOException("Unable to replace completed app update file.")
            }
            downloadedBytes = 0L
            response = executeRequest(
                url = url,
                downloadedBytes = downloadedBytes,
            )
        }

        response.use { resp ->
            if (!resp.isSuccessful) {
                throw IOException(
                    "App update download failed with HTTP ${resp.code}.",
                )
            }

            // A 200 reply to a Range request carries the full body, so it is treated as a fresh
            // download and the file is truncated instead of appended.
            val resumed = resp.code == HTTP_PARTIAL_CONTENT && downloadedBytes > 0L
            if (!resumed) {
                downloadedBytes = 0L
            }

            val bodyContentLength = resp.body.contentLength()
            // Example: resuming at 400 with Content-Range "bytes 400-999/1000" gives 1000. Without
            // a parsable total and with a body length of 600, 400 + 600 also gives 1000. Otherwise
            // -1 marks the size as unknown.
            val totalBytes = when {
                resumed -> resp.header(HEADER_CONTENT_RANGE)
                    ?.substringAfterLast('/')
                    ?.toLongOrNull()
                    ?: if (bodyContentLength >= 0L) {
                        downloadedBytes + bodyContentLength
                    } else {
                        UNKNOWN_CONTENT_LENGTH
                    }

                else -> bodyContentLength
            }

            resp.body.byteStream().use { input ->
                FileOutputStream(targetFile, resumed).use { output ->
                    val buffer = ByteArray(DOWNLOAD_BUFFER_SIZE_BYTES)
                    var lastProgressTime = System.currentTimeMillis()
                    while (true) {
                        // Checked for each 32 KiB chunk so cancellation stops the copy promptly,
                        // leaving the bytes written so far for the next resume.
                        coroutineContext.ensureActive()
                        val read = input.read(buffer)
                        if (read < 0) break

                        output.write(buffer, 0, read)
                        downloadedBytes += read

                        val now = System.currentTimeMillis()
                        // Reports at most every 500 ms, so the callback does not run for every
                        // chunk.
                        if (now - lastProgressTime >= PROGRESS_INTERVAL_MILLIS) {
                            lastProgressTime = now
                            onProgress(downloadedBytes, totalBytes)
                        }
                    }
                    output.flush()
                }
            }

            // This final report always runs, so the caller sees the completed count even when the
            // copy finished within one interval.
            onProgress(downloadedBytes, totalBytes)
        }
    }

    /**
     * 执行一次 HTTP GET 请求，可选携带起点 `Range` 实现断点续传。
     */
    private fun executeRequest(url: String, downloadedBytes: Long): Response {
        val builder = Request.Builder()
            .url(url)
            .header(HEADER_ACCEPT_ENCODING, ACCEPT_ENCODING_IDENTITY)
        if (downloadedBytes > 0L) {
            builder.header(HEADER_RANGE, "bytes=$downloadedBytes-")
        }
        // The builder passes through RequestRoutingCookieStore.applyTo before the call is built
        // and executed synchronously on the IO dispatcher.
        return client.newCall(
            RequestRoutingCookieStore.applyTo(builder).build(),
        ).execute()
    }

    /**
     * 判定 [throwable] 是由可重试的瞬时网络原因导致，还是确定性的更新状态问题。
     */
    private fun isRetryable(throwable: Exception): Boolean {
        // Timeouts and unknown hosts are retried. Other IOExceptions are retried only when their
        // message mentions a connection reset or broken pipe, so the HTTP-status IOException from
        // downloadOnce never is.
        return when (throwable) {
            is SocketTimeoutException,
            is UnknownHostException,
            -> true

            is IOException -> throwable.message
                ?.contains("Connection reset", ignoreCase = true) == true ||
                throwable.message?.contains("Broken pipe", ignoreCase = true) == true

            else -> false
        }
    }

    private companion object {
        private const val ACCEPT_ENCODING_IDENTITY = "identity"
        private const val DOWNLOAD_BUFFER_SIZE_BYTES = 32 * 1024
        private const val DOWNLOAD_DIRECTORY_NAME = "download"
        private const val HEADER_ACCEPT_ENCODING = "Accept-Encoding"
        private const val HEADER_CONTENT_RANGE = "Content-Range"
        private const val HEADER_RANGE = "Range"
        private const val HTTP_PARTIAL_CONTENT = 206
        private const val HTTP_RANGE_NOT_SATISFIABLE = 416
        private const val MAX_RETRY_COUNT = 3
        private const val NETWORK_TIMEOUT_SECONDS = 30L
        private const val PROGRESS_INTERVAL_MILLIS = 500L
        private const val RETRY_DELAY_MILLIS = 1_000L
        private const val UNKNOWN_CONTENT_LENGTH = -1L
    }
}
