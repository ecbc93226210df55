/*
 * Works as a pass-through activity that turns an intent into a web page launch and then finishes
 * at once. A web_type extra picks one of a fixed set of vendor-host pages. Without that extra, the
 * raw url and title extras are used. A missing or blank target shows a toast instead of opening
 * anything. So the activity never stays on screen.
 */
package com.brivelix.yuehome

import android.content.pm.ApplicationInfo
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.brivelix.web.ui.activity.BrivelixWebActivity
import com.brivelix.yuehome.settings.YueHostSettings

class WebRouteActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val target = readWebTarget()
        // Reached for an unknown or unavailable web_type and for a blank url extra.
        if (target == null || target.url.isBlank()) {
            Toast.makeText(this, R.string.web_route_url_pending, Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        BrivelixWebActivity.enter(
            this,
            target.url,
            target.title,
            true,
            true,
            true,
            target.syncCookie,
        )
        finish()
    }

    private fun readWebTarget(): WebTarget? {
        val type = intent.getStringExtra("web_type")
        // A present web_type never falls back to the url extra; an unknown value yields null.
        if (type != null) {
            return when (type) {
                "AI_MODEL_FILINGS" -> WebTarget(
                    url = vendorUrl("/protocol/ai-model-filings.html"),
                    title = getString(R.string.web_route_ai_model_filings_title),
                    syncCookie = false,
                )
                "USER_LOGOFF" -> WebTarget(
                    url = vendorUrl("/protocol/lltx_logout.html"),
                    title = getString(R.string.web_route_user_logoff_title),
                    syncCookie = false,
                )
                "SDK_LIST" -> WebTarget(
                    url = vendorUrl("/protocol/lltx_sdk.html"),
                    title = getString(R.string.web_route_sdk_list_title),
                    syncCookie = false,
                )
                "H5_JS_DEBUG" -> h5DebugTarget()
                "PLATFORM_QUALIFICATION" -> WebTarget(
                    url = vendorUrl("/protocol/platform-qualification.html"),
                    title = getString(R.string.web_route_platform_qualification_title),
                    syncCookie = false,
                )
                "OFFICIAL_WEB" -> WebTarget(
                    url = vendorUrl("/"),
                    title = getString(R.string.app_name),
                )
                else -> null
            }
        }

        // A missing url extra becomes an empty string and is rejected in onCreate.
        return WebTarget(
            url = intent.getStringExtra("url").orEmpty(),
            title = intent.getStringExtra("title"),
        )
    }

    private fun h5DebugTarget(): WebTarget? {
        // Non-debuggable builds get null, so the toast is shown for this type.
        if (!isApplicationDebuggable()) return null
        return WebTarget(
            url = H5_JS_DEBUG_URL,
            title = getString(R.string.web_route_h5_debug_title),
            syncCookie = false,
        )
    }

    /**
     * The configured vendor host, or the built-in default, is joined to the path with no separator
     * added.
     */
    private fun vendorUrl(path: String): String =
        YueHostSettings.host(YueHostSettings.VENDOR_H5_HOST, "https://www.vendor.example") + path

    private fun isApplicationDebuggable(): Boolean {
        // The mask is applied first, so this is true only when the FLAG_DEBUGGABLE bit is set.
        return applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
    }

    /**
     * syncCookie defaults to true. Only the official web page and url-extra targets keep that
     * default.
     */
    private data class WebTarget(
        val url: String,
        val title: String?,
        val syncCookie: Boolean = true,
    )

    companion object {
        private const val H5_JS_DEBUG_URL = "file:///android_asset/dsbridge/js-call-native.html"
    }
}
