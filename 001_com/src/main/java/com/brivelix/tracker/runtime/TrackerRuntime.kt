/*
 * Accepts tracking events, checks them and normalizes them, then reports each one to the Umeng
 * channel, to a file spool for self-hosted upload, or to both. For a startup protection window,
 * self-channel events wait in an in-memory buffer and flush requests are only recorded. When
 * start's delayed coroutine ends the window, the runtime recovers the spool and replays the
 * buffer. It then runs the blocks deferred through the startup gate, performs any recorded flush
 * and starts a periodic upload loop. Uploads are serialized by a mutex, and each call sends at
 * most three batches, resuming an in-flight batch before claiming a new one.
 */
package com.brivelix.tracker.runtime

import android.content.Context
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import com.brivelix.tracker.TrackerConfig
import com.brivelix.tracker.TrackerDeviceProvider
import com.brivelix.tracker.TrackerFlushReason
import com.brivelix.tracker.TrackerProviders
import com.brivelix.tracker.TrackerPutResult
import com.brivelix.tracker.TrackerRejectReason
import com.brivelix.tracker.network.TrackHttpClient
import com.brivelix.tracker.network.TrackRequestFactory
import com.brivelix.tracker.network.TrackUploadResult
import com.brivelix.tracker.storage.FileTrackerSpool
import com.brivelix.tracker.umeng.UmengTrackChannel
import com.google.gson.Gson
import java.util.UUID
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Implements the startup gate, so the Umeng channel it builds can ask whether protection is active
 * and queue work until protection is released.
 */
internal class TrackerRuntime(
    context: Context,
    private val scope: CoroutineScope,
    private val config: TrackerConfig,
    private val providers: TrackerProviders,
    private val isMainProcess: Boolean,
    private val gson: Gson,
) : UmengTrackChannel.StartupGate {

    private companion object {
        private const val TAG = "TrackerRuntime"
        /**
         * Pause between batches within one uploadOnce call; it is taken only after a batch
         * succeeds.
         */
        private const val CONTINUOUS_BATCH_INTERVAL_MILLIS = 1_000L
        private const val MAX_CONTINUOUS_BATCHES = 3
        /**
         * Lives in the companion, so every runtime instance in the process draws ids from the same
         * counter.
         */
        private val EVENT_ID_COUNTER = EventIdCounter()
        /**
         * Event ids are the clock in milliseconds times this factor plus the counter value, e.g.
         * nowMillis 5_000 with counter 7 gives 5_000_007.
         */
        private const val EVENT_ID_TIME_FACTOR = 1_000L
    }

    private val appContext = context.applicationContext
    private val spool = FileTrackerSpool(appContext, gson)
    private val normalizer = EventNormalizer(
        config = config,
        userProvider = providers.userProvider,
        clock = providers.clock,
        gson = gson,
    )
    /**
     * Falls back to the Android device provider when the providers bundle supplies none.
     */
    private val deviceProvider: TrackerDeviceProvider =
        providers.deviceProvider ?: AndroidTrackerDeviceProvider(appContext, "")
    private val requestFactory = TrackRequestFactory(config = config, deviceProvider = deviceProvider)
    private val httpClient = TrackHttpClient(config = config, gson = gson)
    private val umengChannel = UmengTrackChannel(
        context = appContext,
        config = config,
        privacyProvider = providers.privacyProvider,
        channelSwitchProvider = providers.channelSwitchProvider,
        isMainProcess = isMainProcess,
        startupGate = this,
    )

    /**
     * Starts true and stays true until the coroutine launched by start clears it, so start must be
     * called for self events ever to leave the startup buffer.
     */
    private val startupProtected = AtomicBoolean(true)
    /**
     * Set once the spool's high-water mark has been recovered; direct enqueueing waits for this as
     * well as for protection ending.
     */
    private val recoveryReady = AtomicBoolean(false)
    /**
     * Remembers that a flush was asked for during protection, so release can run one upload.
     */
    private val pendingFlushRequest = AtomicBoolean(false)
    private val startupBuffer = ConcurrentLinkedQueue<StartupBufferedEvent>()
    private val afterStartupBlocks = ConcurrentLinkedQueue<suspend () -> Unit>()
    private val uploadMutex = Mutex()

    /**
     * The allowed part of the Umeng channel is initialized at once, while self-channel work waits
     * for config.startupProtectionMillis.
     */
    fun start() {
        umengChannel.initializeAllowedPart()
        scope.launch(Dispatchers.Default) {
            kotlinx.coroutines.delay(config.startupProtectionMillis)
            releaseStartupProtection()
        }
    }

    /**
     * The checks run in order, so the first failing one decides the reject reason, and no event id
     * is spent on a rejected call.
     */
    fun putEvent(
        eventName: String,
        params: Array<out Pair<String, Any?>>,
        isAddUserInfo: Boolean,
        destinations: Set<TrackerDestination>,
    ): TrackerPutResult {
        if (!config.enabled) return TrackerPutResult.Rejected(TrackerRejectReason.DISABLED)
        if (!isMainProcess) return TrackerPutResult.Rejected(TrackerRejectReason.NON_MAIN_PROCESS)
        if (!providers.privacyProvider.isTrackingAllowed()) {
            return TrackerPutResult.Rejected(TrackerRejectReason.PRIVACY_NOT_ALLOWED)
        }

        val eventId = providers.clock.nowMillis() * EVENT_ID_TIME_FACTOR + EVENT_ID_COUNTER.next()
        val normalized = normalizer.normalize(
            eventId = eventId,
            eventName = eventName,
            params = params,
            isAddUserInfo = isAddUserInfo,
        )
        if (normalized is NormalizedEventResult.Rejected) return TrackerPutResult.Rejected(normalized.reason)
        val event = (normalized as NormalizedEventResult.Success).snapshot

        // Umeng gets the event before the self-channel checks, so it is reported even when the
        // self channel later rejects it.
        if (TrackerDestination.UMENG in destinations) {
            umengChannel.reportOnce(event)
        }
        // An empty destinations set also returns this result.
        if (TrackerDestination.SELF !in destinations) return TrackerPutResult.UmengOnlyAccepted
        if (!isSelfAllowed()) return TrackerPutResult.Rejected(TrackerRejectReason.SELF_CHANNEL_DISABLED)

        // Both conditions are needed: events that arrive after protection is cleared but before
        // recovery finishes are buffered and still drained by the replay that follows recovery.
        if (isProtected().not() && recoveryReady.get()) {
            return enqueueSelf(event, normalized.logicalBytes)
        }
        startupBuffer.offer(StartupBufferedEvent(event, normalized.logicalBytes))
        // Marks a pending flush so buffered events get uploaded as soon as protection is released.
        requestScheduleAfterProtection(TrackerFlushReason.THRESHOLD)
        return TrackerPutResult.Buffered
    }

    /**
     * During protection the reason is only logged and recorded, and the later upload uses
     * STARTUP_PROTECTION_RELEASED instead.
     */
    fun flush(reason: TrackerFlushReason) {
        if (isProtected()) {
            requestScheduleAfterProtection(reason)
            return
        }
        scope.launch(Dispatchers.IO) {
            recoverIfNeeded()
            uploadOnce(reason)
        }
    }

    override fun isProtected(): Boolean = startupProtected.get()

    override fun requestAfterRelease(block: suspend () -> Unit) {
        afterStartupBlocks.offer(block)
    }

    /**
     * Protection is cleared before recovery, and recovery finishes before replay, so replayed
     * events are counted against a recovered spool. The periodic loop starts only after the
     * one-off flush.
     */
    private suspend fun releaseStartupProtection() {
        startupProtected.set(false)
        recoverIfNeeded()
        replayStartupBuffer()
        drainAfterStartupBlocks()
        if (pendingFlushRequest.getAndSet(false)) {
            uploadOnce(TrackerFlushReason.STARTUP_PROTECTION_RELEASED)
        }
        startPeriodicFlush()
    }

    private suspend fun recoverIfNeeded() {
        if (recoveryReady.get()) return
        withContext(Dispatchers.IO) {
            spool.recoverHighWaterMark()
            recoveryReady.set(true)
        }
    }

    /**
     * Each buffered event goes through the same capacity and threshold checks as a direct put.
     */
    private suspend fun replayStartupBuffer() {
        while (true) {
            val item = startupBuffer.poll() ?: break
            enqueueSelf(item.snapshot, item.logicalBytes)
        }
    }

    private suspend fun drainAfterStartupBlocks() {
        while (true) {
            val block = afterStartupBlocks.poll() ?: break
            // A failing block is ignored so the remaining blocks still run.
            runCatching { block() }
        }
    }

    /**
     * Returns Buffered before anything is stored; the capacity check, the write and any threshold
     * upload happen later on an IO coroutine, so failures there are only logged.
     */
    private fun enqueueSelf(snapshot: TrackerEventSnapshot, logicalBytes: Int): TrackerPutResult {
        // The time is taken at put time, so enqueuedAtMs reflects when the event was put
        // rather than when the IO coroutine ran.
        val now = providers.clock.nowMillis()
        scope.launch(Dispatchers.IO) {
            val stats = spool.stats(nowMillis = now, ttlMillis = config.eventTtlMillis)
            // An event that would pass either limit is dropped, e.g. with maxQueueBytes 1000, 900
            // bytes stored and a 150-byte event, 1050 > 1000 rejects it.
            if (stats.count >= config.maxQueueCount || stats.logicalBytes + logicalBytes > config.maxQueueBytes) {
                val writers = Quill.selectWriters(QuillLevel.WARN, TAG)
                if (writers.isNotEmpty()) {
                    Quill.publish(writers, QuillLevel.WARN, TAG, null, "Tracker queue is full.")
                }
                return@launch
            }
            val envelope = TrackerEventEnvelope(
                eventId = snapshot.eventId,
                event = snapshot.event,
                enqueuedAtMs = now,
                logicalBytes = logicalBytes,
            )
            val enqueued = spool.enqueue(envelope)
            if (!enqueued) {
                val writers = Quill.selectWriters(QuillLevel.WARN, TAG)
                if (writers.isNotEmpty()) {
                    Quill.publish(writers, QuillLevel.WARN, TAG, null, "Persist tracker event failed.")
                }
                return@launch
            }
            val updated = spool.stats(nowMillis = now, ttlMillis = config.eventTtlMillis)
            // An upload fires only when the count lands on an exact multiple of the threshold,
            // e.g. threshold 20 triggers at 20 and 40 but not at 41.
            if (updated.count >= config.uploadThreshold && updated.count % config.uploadThreshold == 0) {
                uploadOnce(TrackerFlushReason.THRESHOLD)
            }
        }
        return TrackerPutResult.Buffered
    }

    /**
     * Returns without work when the conditions fail, for example with no network; stored events
     * then wait for a later call.
     */
    private suspend fun uploadOnce(reason: TrackerFlushReason) {
        if (!canUploadSelf()) return

        uploadMutex.withLock {
            repeat(MAX_CONTINUOUS_BATCHES) {
                // A batch left in flight by an earlier call is retried first. A null from
                // claimBatch returns from the whole function, which also releases the mutex.
                val batch = spool.readInFlight() ?: spool.claimBatch(
                    batchId = UUID.randomUUID().toString(),
                    nowMillis = providers.clock.nowMillis(),
                    ttlMillis = config.eventTtlMillis,
                    maxCount = config.maxBatchEventCount,
                    targetBytes = config.targetRequestBytes,
                ) ?: return

                // A batch marked delivered whose pending entries were never cleared is not resent;
                // its entries are only cleared.
                if (batch.delivered) {
                    // In-flight state is cleared only after the pending entries, so a failed clear
                    // leaves the batch to be cleaned up on the next call.
                    if (spool.clearPending(batch.eventIds)) spool.clearInFlight()
                    return
                }

                val request = requestFactory.create(batch.events, providers.clock.nowMillis())
                val json = gson.toJson(request)
                // A batch too large to send can never be sent, so it is dropped like a delivered one
                // rather than left in flight to block every later batch.
                if (json.toByteArray(Charsets.UTF_8).size > config.hardRequestBytes) {
                    val writers = Quill.selectWriters(QuillLevel.WARN, TAG)
                    if (writers.isNotEmpty()) {
                        Quill.publish(writers, QuillLevel.WARN, TAG, null, "Tracker request is too large.")
                    }
                    if (spool.clearPending(batch.eventIds)) spool.clearInFlight()
                    return
                }

                // A timeout yields null and is handled like a failure: the batch stays in flight
                // and is resent by the next call.
                when (withTimeoutOrNull(config.uploadTimeoutMillis) { httpClient.upload(request) }) {
                    TrackUploadResult.Success -> {
                        // Delivery is recorded before pending entries are cleared, so if clearing
                        // fails, the next call only cleans up and does not upload the events
                        // twice.
                        val delivered = spool.markDelivered(batch)
                        if (!delivered) {
                            val writers = Quill.selectWriters(QuillLevel.WARN, TAG)
                            if (writers.isNotEmpty()) {
                                Quill.publish(
                                    writers,
                                    QuillLevel.WARN,
                                    TAG,
                                    null,
                                    "Mark tracker batch delivered failed.",
                                )
                            }
                            return
                        }
                        val cleared = spool.clearPending(batch.eventIds)
                        if (!cleared) {
                            val writers = Quill.selectWriters(QuillLevel.WARN, TAG)
                            if (writers.isNotEmpty()) {
                                Quill.publish(
                                    writers,
                                    QuillLevel.WARN,
                                    TAG,
                                    null,
                                    "Clear tracker pending after delivery failed.",
                                )
                            }
                            return
                        }
                        spool.clearInFlight()
                    }
                    TrackUploadResult.PayloadTooLarge -> {
                        val writers = Quill.selectWriters(QuillLevel.WARN, TAG)
                        if (writers.isNotEmpty()) {
                            Quill.publish(writers, QuillLevel.WARN, TAG, null, "Tracker upload payload too large.")
                        }
                        // The server refuses this batch whenever it is resent, so it is dropped.
                        if (spool.clearPending(batch.eventIds)) spool.clearInFlight()
                        return
                    }
                    is TrackUploadResult.Failed,
                    null,
                    -> {
                        val writers = Quill.selectWriters(QuillLevel.WARN, TAG)
                        if (writers.isNotEmpty()) {
                            Quill.publish(writers, QuillLevel.WARN, TAG, null, "Tracker upload failed. reason=${reason}")
                        }
                        return
                    }
                }

                kotlinx.coroutines.delay(CONTINUOUS_BATCH_INTERVAL_MILLIS)
            }
        }
    }

    /**
     * Only sets the flag and logs at INFO; no coroutine is started here.
     */
    private fun requestScheduleAfterProtection(reason: TrackerFlushReason) {
        pendingFlushRequest.set(true)
        val writers = Quill.selectWriters(QuillLevel.INFO, TAG)
        if (writers.isNotEmpty()) {
            Quill.publish(writers, QuillLevel.INFO, TAG, null, "Tracker schedule delayed. reason=${reason}")
        }
    }

    /**
     * Loops until the scope is cancelled; the returned Job is not kept by the caller.
     */
    private fun startPeriodicFlush(): Job = scope.launch(Dispatchers.IO) {
        while (true) {
            kotlinx.coroutines.delay(config.periodicFlushMillis)
            uploadOnce(TrackerFlushReason.PERIODIC)
        }
    }

    /**
     * The conditions are checked again at upload time, because privacy, switches or network may
     * have changed since the events were stored.
     */
    private fun canUploadSelf(): Boolean {
        return config.enabled &&
            isSelfAllowed() &&
            isMainProcess &&
            providers.privacyProvider.isTrackingAllowed() &&
            providers.networkStateProvider.isNetworkAvailable()
    }

    /**
     * The self channel needs both the static config flag and the provider's current switch.
     */
    private fun isSelfAllowed(): Boolean {
        return config.selfChannelEnabled && providers.channelSwitchProvider.currentSwitch().selfAllowed
    }

    /**
     * Keeps the computed byte size with the snapshot, so the replay reuses it instead of measuring
     * again.
     */
    private data class StartupBufferedEvent(
        val snapshot: TrackerEventSnapshot,
        val logicalBytes: Int,
    )
}
