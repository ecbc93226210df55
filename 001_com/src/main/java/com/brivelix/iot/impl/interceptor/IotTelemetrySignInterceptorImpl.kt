/*
 * Adds IoT signing headers to each outgoing request before passing it down the OkHttp chain. It
 * sets the app key, a millisecond timestamp and the last-active-tab header. It then signs with the
 * in-memory secret key: the UTF-8 body text if there is one, or else the method, path and sorted
 * query. With no cached key the request still goes out unsigned, and a warning is logged only if a
 * writer accepts that level and tag.
 */
package com.brivelix.iot.impl.interceptor

import com.brivelix.common.network.header.LastActiveMainTabHeader
import com.brivelix.iot.api.network.interceptor.IotTelemetrySignInterceptor
import com.brivelix.iot.impl.data.local.IotSecretKeyStore
import com.brivelix.iot.impl.network.IotSignUtils
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import com.brivelix.quill.QuillWriter
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okio.Buffer

class IotTelemetrySignInterceptorImpl : IotTelemetrySignInterceptor {

    private companion object {
        private const val TAG = "IotTelemetrySign"
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // The same timestamp goes into the header and the signature, so the two values always
        // match.
        val timestamp = System.currentTimeMillis()
        val builder = request.newBuilder()
            .header("X-Iot-AppKey", "your-iot-app-key")
            .header("X-Iot-Timestamp", timestamp.toString())

        LastActiveMainTabHeader.addTo(builder)
        val body = request.body
        // Reading the body into a buffer consumes it, so the body is rebuilt from the text below.
        // That same text is what gets signed.
        val bodyString = if (body != null) {
            val buffer = Buffer()
            body.writeTo(buffer)
            val value = buffer.readUtf8()
            // 把读取后的字符串重新包装回 body，使后续仍可读取请求体。
            builder.method(request.method, value.toRequestBody(body.contentType()))
            value
        } else {
            null
        }

        // peek accepts a soft-expired key, so signing carries on past the expiry window until the
        // store is cleared.
        val secretKey = IotSecretKeyStore.peek()
        if (secretKey != null) {
            val signature = signature(
                request = request,
                bodyString = bodyString,
                timestamp = timestamp,
                secretKey = secretKey
            )
            builder.header("X-Iot-Sign", signature)
        } else {
            val level = QuillLevel.WARN
            val writers: List<QuillWriter> = Quill.selectWriters(level, TAG)
            if (writers.isNotEmpty()) {
                Quill.publish(
                    writers,
                    level,
                    TAG,
                    null,
                    "IoT secret key is not ready. Telemetry request will be sent without signature."
                )
            }
        }

        return chain.proceed(builder.build())
    }

    private fun signature(
        request: Request,
        bodyString: String?,
        timestamp: Long,
        secretKey: String
    ): String {
        return if (bodyString != null) {
            IotSignUtils.signTelemetry(bodyString, timestamp, secretKey)
        } else {
            // Bodyless requests sign a canonical query: names are sorted, each keeps only its
            // first value, and missing values become empty. For example, ?b=2&a=1 becomes a=1&b=2.
            val query = request.url.queryParameterNames
                .sorted()
                .joinToString("&") { name ->
                    val value = request.url.queryParameter(name).orEmpty()
                    "$name=$value"
                }
            IotSignUtils.signGet(
                method = request.method,
                encodedPath = request.url.encodedPath,
                encodedQuery = query,
                timestampMs = timestamp,
                secretKey = secretKey
            )
        }
    }
}
