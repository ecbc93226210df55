/*
 * Exposes QR scanning to web pages as the bridge method "scanQrCode". The handler launches the
 * scanner from the container activity and answers later through the callback. A success sends a
 * JSON object whose qrCodeText field holds the scanned content. A failure sends its own message,
 * while cancellation and denied permission send localized strings.
 */
package com.brivelix.web.scan

import com.brivelix.common.R
import com.brivelix.common.scan.ScanLauncher
import com.brivelix.common.scan.ScanResult
import com.brivelix.web.bridge.WebBridgeProvider
import com.brivelix.web.bridge.WebBridgeRegistry
import org.json.JSONObject

class WebQrScanBridgeProvider : WebBridgeProvider {
    override fun register(registry: WebBridgeRegistry) {
        registry.register(method = METHOD_SCAN_QR_CODE) { context, _, callback ->
            ScanLauncher.launch(context.activity) { result ->
                when (result) {
                    is ScanResult.Success -> {
                        callback.success(JSONObject().put(KEY_QR_CODE_TEXT, result.content))
                    }

                    is ScanResult.Failed -> callback.error(result.message)
                    ScanResult.Cancelled -> callback.error(context.activity.getString(R.string.common_scan_cancelled))
                    ScanResult.PermissionDenied -> callback.error(context.activity.getString(R.string.common_scan_permission_denied))
                }
            }
            // The result is delivered asynchronously through the callback.
            null
        }
    }

    private companion object {
        const val METHOD_SCAN_QR_CODE = "scanQrCode"
        const val KEY_QR_CODE_TEXT = "qrCodeText"
    }
}
