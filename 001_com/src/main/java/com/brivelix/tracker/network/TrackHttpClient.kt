/*
 * Serializes a TrackEventReq to JSON and POSTs it to the configured host's batch-sign path. The
 * HTTP outcome or any thrown exception is mapped to a TrackUploadResult, so upload itself never
 * throws from the call.
 */
package com.brivelix.tracker.network

import com.brivelix.tracker.TrackerConfig
import com.google.gson.Gson
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

internal class TrackHttpClient(
    config: TrackerConfig,
    private val gson: Gson,
    private val okHttpClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(8, TimeUnit.SECONDS)
        .writeTimeout(8, TimeUnit.SECONDS)
        .readTimeout(8, TimeUnit.SECONDS)
        .build(),
) {
    /**
     * trimEnd removes trailing slashes, so a host ending in '/' does not produce '//' before the
     * path.
     */
    private val endpoint = "${config.host.trimEnd('/')}$TRACK_BATCH_SIGN_PATH"

    suspend fun upload(requestBody: TrackEventReq): TrackUploadResult {
        val requestJson = gson.toJson(requestBody)
        val request = Request.Builder()
            .url(endpoint)
            .post(requestJson.toRequestBody(CONTENT_TYPE_JSON))
            .header(HEADER_CONTENT_TYPE, CONTENT_TYPE_JSON_VALUE)
            .build()
        // runCatching turns any exception from execute into Failed carrying the exception's simple
        // class name, for example Failed("SocketTimeoutException").
        return runCatching {
            // execute is a synchronous call, and use closes the response once the result is
            // chosen.
            okHttpClient.newCall(request).execute().use { response ->
                when {
                    response.isSuccessful -> TrackUploadResult.Success
                    // Only 413 maps to PayloadTooLarge. Any other non-2xx code becomes
                    // Failed("http_<code>"), for example Failed("http_500").
                    response.code == HTTP_PAYLOAD_TOO_LARGE -> TrackUploadResult.PayloadTooLarge
                    else -> TrackUploadResult.Failed("http_${response.code}")
                }
            }
        }.getOrElse { throwable ->
            TrackUploadResult.Failed(throwable::class.java.simpleName)
        }
    }

    companion object {
        private const val HTTP_PAYLOAD_TOO_LARGE = 413
        private const val TRACK_BATCH_SIGN_PATH = "/api/v1/track/batch-sign"
        private const val HEADER_CONTENT_TYPE = "Content-Type"
        private const val CONTENT_TYPE_JSON_VALUE = "application/json; charset=utf-8"
        private val CONTENT_TYPE_JSON = CONTENT_TYPE_JSON_VALUE.toMediaType()
    }
}
