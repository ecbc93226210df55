/*
 * Wraps the Umeng SDK behind UmengSdkAdapter, keeping the application context and two flags so
 * that pre-initialization and initialization each run until they first succeed. initialize runs
 * preInitialize before the SDK init and page-mode setup, and reportEvent sends nothing until
 * initialize has succeeded. A blank appKey stops both setup steps. Any throw from the SDK calls is
 * caught, logged at WARN through Quill when a writer is selected, and turned into a false result.
 */
package com.brivelix.tracker.umeng

import android.content.Context
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import com.brivelix.tracker.UmengPageCollectionMode
import com.brivelix.tracker.UmengTrackerConfig
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import java.util.concurrent.atomic.AtomicBoolean

internal class RealUmengSdkAdapter : UmengSdkAdapter {

    private var appContext: Context? = null
    /**
     * Each flag is set only after its SDK call returns without throwing, so a failed attempt is
     * tried again on the next call. Once a flag is true, its method returns true without touching
     * the SDK.
     */
    private val preInitialized = AtomicBoolean(false)
    private val initialized = AtomicBoolean(false)

    override fun preInitialize(context: Context, config: UmengTrackerConfig): Boolean {
        if (preInitialized.get()) {
            return true
        }
        if (config.appKey.isBlank()) {
            val writers = Quill.selectWriters(QuillLevel.WARN, TAG)
            if (writers.isNotEmpty()) {
                Quill.publish(writers, QuillLevel.WARN, TAG, null, "Umeng appKey is empty.")
            }
            return false
        }
        return runCatching {
            UMConfigure.setLogEnabled(config.debug)
            UMConfigure.preInit(
                context.applicationContext,
                config.appKey,
                config.channel,
            )
            preInitialized.set(true)
        }.onFailure {
            val writers = Quill.selectWriters(QuillLevel.WARN, TAG)
            if (writers.isNotEmpty()) {
                Quill.publish(writers, QuillLevel.WARN, TAG, it, "Pre-initialize Umeng failed.")
            }
        }.isSuccess
    }

    override fun initialize(context: Context, config: UmengTrackerConfig): Boolean {
        if (initialized.get()) {
            return true
        }
        if (config.appKey.isBlank()) {
            val writers = Quill.selectWriters(QuillLevel.WARN, TAG)
            if (writers.isNotEmpty()) {
                Quill.publish(writers, QuillLevel.WARN, TAG, null, "Umeng appKey is empty.")
            }
            return false
        }
        return runCatching {
            // Pre-initialization returns at once if it has already succeeded, and its result is
            // not checked here.
            preInitialize(context, config)
            UMConfigure.setLogEnabled(config.debug)
            UMConfigure.init(
                context.applicationContext,
                config.appKey,
                config.channel,
                UMConfigure.DEVICE_TYPE_PHONE,
                null,
            )
            // Stored before the initialized flag is set, so reportEvent, which checks that flag
            // first, finds a context.
            appContext = context.applicationContext
            when (config.pageCollectionMode) {
                UmengPageCollectionMode.AUTO -> MobclickAgent.setPageCollectionMode(
                    MobclickAgent.PageMode.AUTO,
                )

                UmengPageCollectionMode.MANUAL -> MobclickAgent.setPageCollectionMode(
                    MobclickAgent.PageMode.MANUAL,
                )

                // DISABLED leaves the SDK's page collection mode as it is.
                UmengPageCollectionMode.DISABLED -> Unit
            }
            // Set last, so a throw in init or page-mode setup leaves the adapter uninitialized.
            initialized.set(true)
        }.onFailure {
            val writers = Quill.selectWriters(QuillLevel.WARN, TAG)
            if (writers.isNotEmpty()) {
                Quill.publish(writers, QuillLevel.WARN, TAG, it, "Initialize Umeng failed.")
            }
        }.isSuccess
    }

    override fun reportEvent(event: UmengMappedEvent): Boolean {
        if (!initialized.get()) {
            return false
        }
        return runCatching {
            // Because runCatching is inline, this return ends reportEvent itself with false and
            // skips the warning.
            val context = appContext ?: return false
            MobclickAgent.onEventObject(context, event.eventName, event.params)
        }.onFailure {
            val writers = Quill.selectWriters(QuillLevel.WARN, TAG)
            if (writers.isNotEmpty()) {
                Quill.publish(writers, QuillLevel.WARN, TAG, it, "Report Umeng event failed.")
            }
        }.isSuccess
    }

    private companion object {
        private const val TAG = "RealUmengSdkAdapter"
    }
}
