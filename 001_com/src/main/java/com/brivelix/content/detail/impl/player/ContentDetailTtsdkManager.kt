/*
 * Starts the video SDK environment once per process. It builds a VOD config whose cache directory
 * sits under the app cache and whose cache size depends on the storage size, then passes it with
 * fixed app identity values to Env.start. ensureInit is the only entry point: a flag checked twice
 * around the object lock makes concurrent callers wait for a single init. A failed init leaves the
 * flag false, so the next call tries again. Outcomes are published through Quill only when writers
 * exist for that level and tag.
 */
package com.brivelix.content.detail.impl.player

import android.content.Context
import android.os.StatFs
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import com.brivelix.quill.QuillWriter
import com.pandora.common.env.Env
import com.pandora.common.env.config.Config
import com.pandora.common.env.config.VodConfig
import com.pandora.vod.VodSDK
import java.io.File

@Suppress("DEPRECATION")
internal object ContentDetailTtsdkManager {
    private const val TAG = "ContentDetailTtsdk"
    private const val APP_ID = "YOUR_TTSDK_APP_ID"
    private const val APP_REGION = "China"
    private const val APP_NAME = "邻里同行"
    private const val APP_CHANNEL = "default"
    private const val APP_VERSION = "1.0"
    private const val LICENSE_URI = "assets:///ttslicense/YOUR_TTSDK_LICENSE.lic"
    private const val CACHE_DIR_NAME = "vod-cache"

    /**
     * Volatile so the unlocked first check in ensureInit sees a true value written inside the lock
     * by another thread.
     */
    @Volatile
    private var initialized = false

    fun ensureInit(context: Context): Boolean {
        if (initialized) return true
        synchronized(this) {
            if (initialized) return true
            // The application context is used so the SDK builders never receive a caller's
            // activity.
            return init(context.applicationContext)
        }
    }

    private fun init(context: Context): Boolean {
        return try {
            VodSDK.openAllVodLog()
            val cacheDir = initCache(context)
            val vodConfig = VodConfig.Builder(context)
                .setCacheDirPath(cacheDir)
                .setMaxCacheSize(calculateCacheSize(cacheDir).toInt())
                .build()
            val config = Config.Builder()
                .setApplicationContext(context)
                .setAppID(APP_ID)
                .setLicenseUri(LICENSE_URI)
                .setAppRegion(APP_REGION)
                .setAppName(APP_NAME)
                .setAppChannel(APP_CHANNEL)
                .setVodConfig(vodConfig)
                .setAppVersion(APP_VERSION)
                .build()
            Env.start(config)
            // Set only after Env.start returns, so an exception in any earlier step leaves the
            // flag false and allows a retry.
            initialized = true
            val writers: List<QuillWriter> = Quill.selectWriters(QuillLevel.INFO, TAG)
            if (writers.isNotEmpty()) {
                Quill.publish(writers, QuillLevel.INFO, TAG, null, "TTSDK initialized.")
            }
            true
        } catch (e: Exception) {
            // Explicitly reset so a failure after the flag was set is still reported as not
            // initialized.
            initialized = false
            val writers: List<QuillWriter> = Quill.selectWriters(QuillLevel.ERROR, TAG)
            if (writers.isNotEmpty()) {
                Quill.publish(writers, QuillLevel.ERROR, TAG, e, "TTSDK initialize failed.")
            }
            false
        }
    }

    /**
     * Returns the absolute path of the vod-cache folder inside the app cache directory, creating
     * it first if it is absent.
     */
    private fun initCache(context: Context): String {
        val cacheDir = File(context.cacheDir, CACHE_DIR_NAME)
        if (!cacheDir.exists()) {
            cacheDir.mkdirs()
        }
        return cacheDir.absolutePath
    }

    /**
     * The size comes from the total capacity of the filesystem holding the cache directory (block
     * count times block size), not from its free space. Under 16 GiB gives 100 MiB, under 32 GiB
     * gives 200 MiB, under 64 GiB gives 300 MiB, and anything larger gives 512 MiB. For example,
     * 20 GiB falls into the second branch and yields 209,715,200 bytes. The largest result,
     * 536,870,912, fits in Int for the caller's toInt.
     */
    private fun calculateCacheSize(cacheDir: String): Long {
        return try {
            val stat = StatFs(cacheDir)
            val total = stat.blockCountLong * stat.blockSizeLong
            when {
                total < 16L * 1024 * 1024 * 1024 -> 100L * 1024 * 1024
                total < 32L * 1024 * 1024 * 1024 -> 200L * 1024 * 1024
                total < 64L * 1024 * 1024 * 1024 -> 300L * 1024 * 1024
                else -> 512L * 1024 * 1024
            }
        } catch (e: Exception) {
            val writers: List<QuillWriter> = Quill.selectWriters(QuillLevel.ERROR, TAG)
            if (writers.isNotEmpty()) {
                Quill.publish(writers, QuillLevel.ERROR, TAG, e, "Calculate TTSDK cache size failed.")
            }
            // When StatFs fails, for example on a path that does not exist, the smallest tier is
            // used.
            100L * 1024 * 1024
        }
    }
}
