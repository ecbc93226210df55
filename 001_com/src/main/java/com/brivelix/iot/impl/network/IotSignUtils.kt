/*
 * Signs IoT requests with HMAC-SHA256, keyed by the UTF-8 bytes of secretKey, and returns
 * lowercase hex. Each public method builds a string to sign and passes it to hmacSha256Hex, which
 * creates its own Mac per call, so calls share no state.
 */
package com.brivelix.iot.impl.network

import java.util.Locale
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * IoT 请求签名：HMAC-SHA256，输出小写十六进制。
 */
object IotSignUtils {

    /**
     * Body and timestamp are joined with no separator, e.g. "{}" and 123 give "{}123".
     */
    fun signTelemetry(body: String, timestampMs: Long, secretKey: String): String =
        hmacSha256Hex(body + timestampMs, secretKey)

    fun signGet(
        method: String,
        encodedPath: String,
        encodedQuery: String,
        timestampMs: Long,
        secretKey: String,
    ): String {
        val m = method.uppercase(Locale.ROOT)
        // Field order and separators decide the signature, so changing either changes every
        // signature.
        val stringToSign = "$m\n$encodedPath\n$encodedQuery\n$timestampMs"
        return hmacSha256Hex(stringToSign, secretKey)
    }

    private fun hmacSha256Hex(data: String, secretKey: String): String {
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(secretKey.toByteArray(Charsets.UTF_8), "HmacSHA256"))
        val digest = mac.doFinal(data.toByteArray(Charsets.UTF_8))
        return digest.joinToString("") { b -> "%02x".format(b) }
    }
}
