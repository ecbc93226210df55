/*
 * Stores tracker events as one JSON file per event in a pending directory, plus one in-flight
 * batch file and a sequence counter, under the app's files directory. Every public method runs
 * under one shared mutex, so id allocation, enqueueing, claiming and clearing never interleave
 * within an instance. claimBatch hands back an existing in-flight batch instead of building a new
 * one, so the caller must call clearInFlight before newer events can be claimed. Writes go to a
 * temp file that is then renamed over the target.
 */
package com.brivelix.tracker.storage

import android.content.Context
import com.brivelix.tracker.runtime.TrackerEventEnvelope
import com.brivelix.tracker.runtime.TrackerInFlightBatch
import com.google.gson.Gson
import java.io.File
import kotlin.math.max
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class FileTrackerSpool(
    context: Context,
    private val gson: Gson
) {
    private val rootDir = File(context.filesDir, ROOT_DIR_NAME)
    private val pendingDir = File(rootDir, PENDING_DIR_NAME)
    private val inFlightFile = File(rootDir, IN_FLIGHT_FILE_NAME)
    private val sequenceFile = File(rootDir, SEQUENCE_FILE_NAME)
    private val mutex = Mutex()

    /**
     * Reads the counter, adds one and writes it back before returning, so ids start at 1 when the
     * file is missing or not numeric; a stored "41" yields 42 and leaves "42".
     */
    suspend fun nextEventId(): Long = mutex.withLock {
        ensureDirs()
        val next = (readTextOrNull(sequenceFile)?.toLongOrNull() ?: 0L) + 1L
        sequenceFile.writeText(next.toString())
        next
    }

    // Raises the stored sequence to the highest event id found in the sequence file, pending files or in-flight batch.
    suspend fun recoverHighWaterMark(): Long = mutex.withLock {
        ensureDirs()
        val persistedSequence = readTextOrNull(sequenceFile)?.toLongOrNull() ?: 0L
        // Files whose names do not parse as ids, such as leftover ".tmp" files, are skipped.
        val pendingMax = pendingDir.listFiles()
            .orEmpty()
            .mapNotNull { file -> file.eventIdOrNull() }
            .maxOrNull()
            ?: 0L
        // An unreadable or unparseable in-flight file counts as 0 here.
        val inFlightMax = readInFlightUnlocked()?.eventIds?.maxOrNull() ?: 0L
        val recoveredSequence = max(max(persistedSequence, pendingMax), inFlightMax)
        sequenceFile.writeText(recoveredSequence.toString())
        recoveredSequence
    }

    /**
     * Returns the rename result; any exception, for example from writing or serializing, yields
     * false instead of propagating.
     */
    suspend fun enqueue(envelope: TrackerEventEnvelope): Boolean = mutex.withLock {
        runCatching {
            ensureDirs()
            val targetFile = pendingFile(envelope.eventId)
            val tempFile = File(targetFile.parentFile, "${targetFile.name}.tmp")
            tempFile.writeText(gson.toJson(envelope))
            if (targetFile.exists()) {
                targetFile.delete()
            }
            tempFile.renameTo(targetFile)
        }.getOrDefault(false)
    }

    /**
     * Expired or unreadable files are left on disk but not counted; with now 10000 and ttl 3000,
     * an event enqueued at 6000 is 4000 old and excluded.
     */
    suspend fun stats(nowMillis: Long, ttlMillis: Long): SpoolStats = mutex.withLock {
        ensureDirs()
        var count = 0
        var bytes = 0
        pendingDir.listFiles().orEmpty().forEach { file ->
            val envelope = file.readEnvelopeOrNull() ?: return@forEach
            if (nowMillis - envelope.enqueuedAtMs <= ttlMillis) {
                count += 1
                bytes += envelope.logicalBytes
            }
        }
        SpoolStats(count, bytes)
    }

    suspend fun readInFlight(): TrackerInFlightBatch? = mutex.withLock {
        ensureDirs()
        readInFlightUnlocked()
    }

    /**
     * Rewrites the whole batch file with delivered set; false if the rename fails or anything
     * throws.
     */
    suspend fun markDelivered(batch: TrackerInFlightBatch): Boolean = mutex.withLock {
        runCatching {
            writeInFlightUnlocked(batch.copy(delivered = true))
        }.getOrDefault(false)
    }

    suspend fun clearInFlight(): Boolean = mutex.withLock {
        runCatching {
            if (inFlightFile.exists()) {
                inFlightFile.delete()
            } else {
                true
            }
        }.getOrDefault(false)
    }

    suspend fun clearPending(eventIds: List<Long>): Boolean = mutex.withLock {
        runCatching {
            // all stops at the first failed delete, so later ids stay on disk and the result is
            // false.
            eventIds.all { eventId ->
                val file = pendingFile(eventId)
                !file.exists() || file.delete()
            }
        }.getOrDefault(false)
    }

    suspend fun claimBatch(
        batchId: String,
        nowMillis: Long,
        ttlMillis: Long,
        maxCount: Int,
        targetBytes: Int
    ): TrackerInFlightBatch? = mutex.withLock {
        ensureDirs()
        // A batch already in flight is returned unchanged, without looking at pending files.
        readInFlightUnlocked()?.let { return@withLock it }

        // Zero-padded ids keep this order oldest first; unparseable names sort last, and expired
        // or corrupt envelopes are skipped but not deleted.
        val envelopes = pendingDir.listFiles()
            .orEmpty()
            .sortedBy { file -> file.eventIdOrNull() ?: Long.MAX_VALUE }
            .mapNotNull { file -> file.readEnvelopeOrNull() }
            .filter { nowMillis - it.enqueuedAtMs <= ttlMillis }

        if (envelopes.isEmpty()) {
            return@withLock null
        }

        // Always takes at least one event, then stops at maxCount or once targetBytes would be exceeded.
        val selected = mutableListOf<TrackerEventEnvelope>()
        var bytes = 0
        for (envelope in envelopes) {
            if (selected.size >= maxCount) break
            // With targetBytes 100 and sizes 80 then 30, the second would reach 110, so only the
            // first is taken; a lone 150-byte event is still taken.
            if (selected.isNotEmpty() && bytes + envelope.logicalBytes > targetBytes) break
            selected += envelope
            bytes += envelope.logicalBytes
        }

        // Reached only when maxCount is zero or negative.
        if (selected.isEmpty()) {
            return@withLock null
        }

        val inFlight = TrackerInFlightBatch(
            batchId = batchId,
            eventIds = selected.map { it.eventId },
            events = selected.map { it.event },
            claimedAtMs = nowMillis
        )
        // The in-flight file is written before the pending files are deleted, so a failure between
        // the steps leaves events duplicated rather than lost.
        if (!writeInFlightUnlocked(inFlight)) {
            return@withLock null
        }

        // Delete results are ignored, so a file that fails to delete stays pending.
        selected.forEach { envelope ->
            pendingFile(envelope.eventId).delete()
        }
        inFlight
    }

    private fun ensureDirs() {
        if (!pendingDir.exists()) {
            pendingDir.mkdirs()
        }
    }

    private fun pendingFile(eventId: Long): File {
        // Padding to 20 digits makes name order match numeric order for non-negative ids.
        return File(pendingDir, "event_${String.format("%020d", eventId)}.json")
    }

    private fun readInFlightUnlocked(): TrackerInFlightBatch? {
        if (!inFlightFile.isFile) {
            return null
        }
        return runCatching {
            gson.fromJson(inFlightFile.readText(), TrackerInFlightBatch::class.java)
        }.getOrNull()
    }

    // Writes to a temp file first, then renames it over the in-flight file.
    private fun writeInFlightUnlocked(batch: TrackerInFlightBatch): Boolean {
        ensureDirs()
        val tempFile = File(rootDir, "${IN_FLIGHT_FILE_NAME}.tmp")
        tempFile.writeText(gson.toJson(batch))
        if (inFlightFile.exists()) {
            inFlightFile.delete()
        }
        return tempFile.renameTo(inFlightFile)
    }

    private fun File.readEnvelopeOrNull(): TrackerEventEnvelope? {
        return runCatching {
            gson.fromJson(readText(), TrackerEventEnvelope::class.java)
        }.getOrNull()
    }

    private fun File.eventIdOrNull(): Long? {
        // Reverses pendingFile naming, turning "event_00000000000000000042.json" into 42.
        return name.removePrefix("event_").removeSuffix(".json").toLongOrNull()
    }

    private fun readTextOrNull(file: File): String? {
        return if (file.isFile) file.readText() else null
    }

    companion object {
        private const val ROOT_DIR_NAME = "tracker"
        private const val PENDING_DIR_NAME = "pending"
        private const val IN_FLIGHT_FILE_NAME = "in_flight.json"
        private const val SEQUENCE_FILE_NAME = "sequence.txt"
    }
}
