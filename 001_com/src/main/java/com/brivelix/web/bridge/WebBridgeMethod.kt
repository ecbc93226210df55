/*
 * Handler for one bridge call: it receives the context, the raw args and the callback, may throw
 * JSONException, and returns a nullable result.
 */
package com.brivelix.web.bridge

import org.json.JSONException

fun interface WebBridgeMethod {

    @Throws(JSONException::class)
    fun invoke(
        context: WebBridgeContext,
        args: String?,
        callback: WebBridgeCallback
    ): WebBridgeResult?
}
