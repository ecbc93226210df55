/*
 * Wipes web state in three independent steps: cookies, the QbSdk web view cache, and web storage
 * plus two named databases. Each step is wrapped in runCatching, so a failure is logged at ERROR
 * and never stops the next step. clearAll runs them in that order, and each step can also be
 * called alone.
 */
package com.brivelix.web.cache

import android.content.Context
import android.webkit.WebStorage

import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import com.brivelix.quill.QuillWriter
import com.tencent.smtt.sdk.CookieManager
import com.tencent.smtt.sdk.QbSdk

object WebCacheCleaner {

    private const val WEB_VIEW_DATABASE = "webview.db"
    private const val WEB_VIEW_CACHE_DATABASE = "webviewCache.db"

    fun clearAll(context: Context) {
        clearCookies()
        clearWebViewCache(context)
        clearWebViewDatabases(context)
    }

    fun clearCookies() {
        runCatching {
            // Session cookies are removed before all cookies, then flush persists the emptied
            // store; null means no completion callback is passed.
            CookieManager.getInstance().apply {
                removeSessionCookies(null)
                removeAllCookies(null)
                flush()
            }
        }.onFailure {
            val level = QuillLevel.ERROR
            val writers: List<QuillWriter> = Quill.selectWriters(level, TAG)
            if (writers.isNotEmpty()) {
                Quill.publish(writers, level, TAG, it, "Failed to clear web cookies.")
            }
        }
    }

    fun clearWebViewCache(context: Context) {
        runCatching {
            QbSdk.clearAllWebViewCache(context.applicationContext, true)
        }.onFailure {
            val level = QuillLevel.ERROR
            val writers: List<QuillWriter> = Quill.selectWriters(level, TAG)
            if (writers.isNotEmpty()) {
                Quill.publish(writers, level, TAG, it, "Failed to clear web cache.")
            }
        }
    }

    fun clearWebViewDatabases(context: Context) {
        runCatching {
            WebStorage.getInstance().deleteAllData()
            // The databases are deleted through the application context; if deleteAllData throws,
            // both deletions in this block are skipped.
            context.applicationContext.deleteDatabase(WEB_VIEW_DATABASE)
            context.applicationContext.deleteDatabase(WEB_VIEW_CACHE_DATABASE)
        }.onFailure {
            val level = QuillLevel.ERROR
            val writers: List<QuillWriter> = Quill.selectWriters(level, TAG)
            if (writers.isNotEmpty()) {
                Quill.publish(writers, level, TAG, it, "Failed to clear web databases.")
            }
        }
    }

    private const val TAG = "WebCacheCleaner"
}
