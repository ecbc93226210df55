/*
 * Forwards tracker event snapshots to Umeng through an SDK adapter, but only when the config
 * flags, the channel switch, the main-process flag and the privacy provider all allow it. While
 * the startup gate is protected, reportOnce queues snapshots and asks the gate to drain them after
 * release. Otherwise each snapshot is mapped and reported at once. Full SDK initialization happens
 * on the first report and is remembered after it succeeds, while initializeAllowedPart runs a
 * pre-initialization that skips the privacy check.
 */
package com.brivelix.tracker.umeng

import android.content.Context
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import com.brivelix.quill.QuillWriter
import com.brivelix.tracker.TrackerChannelSwitchProvider
import com.brivelix.tracker.TrackerConfig
import com.brivelix.tracker.TrackerPrivacyProvider
import com.brivelix.tracker.UmengTrackerConfig
import com.brivelix.tracker.runtime.TrackerEventSnapshot
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean

internal class UmengTrackChannel(
    private val context: Context,
    private val config: TrackerConfig,
    private val privacyProvider: TrackerPrivacyProvider,
    private val channelSwitchProvider: TrackerChannelSwitchProvider,
    private val isMainProcess: Boolean,
    private val startupGate: StartupGate,
    private val sdkAdapter: UmengSdkAdapter = RealUmengSdkAdapter()
) {
    /**
     * reportOnce asks isProtected whether to defer, and requestAfterRelease receives the drain
     * block to run later.
     */
    interface StartupGate {
        fun isProtected(): Boolean
        fun requestAfterRelease(block: suspend () -> Unit)
    }

    /**
     * Holds deferred snapshots in arrival order until drainPendingOnce empties the queue.
     */
    private val pendingEvents = ConcurrentLinkedQueue<TrackerEventSnapshot>()
    /**
     * Set only after the adapter reports success, so a failed initialize is tried again on the
     * next report.
     */
    private val initialized = AtomicBoolean(false)
    private val preInitialized = AtomicBoolean(false)

    fun initializeAllowedPart() {
        preInitializeSdkIfAllowed()
    }

    fun reportOnce(snapshot: TrackerEventSnapshot) {
        if (!canUseUmeng()) return
        if (startupGate.isProtected()) {
            pendingEvents.offer(snapshot)
            // A drain is requested for every deferred event. The first drain empties the whole
            // queue, so later ones find nothing.
            startupGate.requestAfterRelease { drainPendingOnce() }
            return
        }
        reportMapped(snapshot)
    }

    fun drainPendingOnce() {
        var snapshot = pendingEvents.poll()
        while (snapshot != null) {
            reportMapped(snapshot)
            snapshot = pendingEvents.poll()
        }
    }

    private fun reportMapped(snapshot: TrackerEventSnapshot) {
        // Checks run again when the event is sent, so a queued snapshot is polled and dropped if
        // privacy consent was withdrawn before release.
        if (!canUseUmeng() || !initializeSdkIfAllowed()) return
        val umengConfig: UmengTrackerConfig = config.umeng ?: return
        // Snapshots the mapper cannot map are dropped without a warning.
        val event = UmengEventMapper(umengConfig).map(snapshot) ?: return
        sdkAdapter.reportEvent(event)
    }

    private fun canUseUmeng(): Boolean {
        val umengConfig = config.umeng ?: return false
        return config.enabled &&
            config.umengChannelEnabled &&
            umengConfig.enabled &&
            channelSwitchProvider.currentSwitch().umengAllowed &&
            isMainProcess &&
            privacyProvider.isTrackingAllowed()
    }

    private fun initializeSdkIfAllowed(): Boolean {
        if (initialized.get()) return true
        val umengConfig = config.umeng ?: return false
        if (!canUseUmeng()) return false
        return if (sdkAdapter.initialize(context, umengConfig)) {
            initialized.set(true)
            true
        } else {
            // The warning goes out only if some writer accepts WARN for this tag. Returning false
            // drops the current event.
            val writers: List<QuillWriter> = Quill.selectWriters(QuillLevel.WARN, TAG)
            if (writers.isNotEmpty()) {
                Quill.publish(writers, QuillLevel.WARN, TAG, null, "Umeng SDK initialization skipped or failed.")
            }
            false
        }
    }

    private fun preInitializeSdkIfAllowed(): Boolean {
        if (preInitialized.get()) return true
        val umengConfig = config.umeng ?: return false
        // Same conditions as canUseUmeng minus the privacy check, so pre-initialization can run
        // before tracking consent.
        if (!config.enabled ||
            !config.umengChannelEnabled ||
            !umengConfig.enabled ||
            !channelSwitchProvider.currentSwitch().umengAllowed ||
            !isMainProcess
        ) {
            return false
        }
        return if (sdkAdapter.preInitialize(context, umengConfig)) {
            preInitialized.set(true)
            true
        } else {
            val writers: List<QuillWriter> = Quill.selectWriters(QuillLevel.WARN, TAG)
            if (writers.isNotEmpty()) {
                Quill.publish(writers, QuillLevel.WARN, TAG, null, "Umeng SDK pre-initialization skipped or failed.")
            }
            false
        }
    }

    private companion object {
        const val TAG = "UmengTrackChannel"
    }
}
