package com.brivelix.yuehome.settings

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle

/**
 * The hosts the app talks to, as settings: the application's manifest meta-data of each name,
 * overridden by a JVM system property of the same name; the host named in code otherwise.
 */
object YueHostSettings {
    const val API_HOST = "yuehome.API_HOST"
    const val IOT_HOST = "yuehome.IOT_HOST"
    const val LEGAL_H5_HOST = "yuehome.LEGAL_H5_HOST"
    const val VENDOR_H5_HOST = "yuehome.VENDOR_H5_HOST"

    @Volatile
    private var metaData: Bundle? = null

    fun install(context: Context) {
        metaData = runCatching {
            context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
        }.getOrNull()
    }

    /** The host of [name] without a trailing slash, e.g. `https://api.app.example`. */
    fun host(name: String, default: String): String =
        (System.getProperty(name)?.takeIf { it.isNotBlank() }
            ?: metaData?.getString(name)?.takeIf { it.isNotBlank() }
            ?: default).trimEnd('/')
}
