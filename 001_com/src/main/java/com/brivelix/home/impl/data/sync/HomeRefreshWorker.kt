/*
 * Background job that obtains the shared repository, refreshes it with the reason passed in the
 * work input, then purges cache entries older than thirty days. Any failure, including a
 * repository that cannot be built yet, is retried until the attempt limit, after which the work
 * fails.
 */
package com.brivelix.home.impl.data.sync

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.brivelix.home.api.HomeRefreshReason
import com.brivelix.home.impl.data.repository.HomeRepositoryProvider
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class HomeRefreshWorker(
    appContext: Context,
    params: WorkerParameters,
) : CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        try {
            // A null repository means storage is not ready yet, so it is treated as a retryable
            // failure rather than an error.
            val repository = HomeRepositoryProvider.create() ?: return@withContext retryOrFailure()
            repository.refresh(readRefreshReason())
            // The cutoff is now minus 2,592,000,000 ms (thirty days), so only entries older than
            // that are cleaned.
            repository.cleanExpiredCache(System.currentTimeMillis() - CACHE_RETENTION_MILLIS)
            Result.success()
        } catch (cancellation: CancellationException) {
            // Rethrown so a stopped or cancelled job is not reported as a retry or failure.
            throw cancellation
        } catch (_: Throwable) {
            retryOrFailure()
        }
    }

    private fun retryOrFailure(): Result {
        // runAttemptCount starts at 0, so attempts 0, 1 and 2 retry and the fourth run fails,
        // giving at most four runs.
        return if (runAttemptCount >= MAX_RETRY_COUNT) {
            Result.failure()
        } else {
            Result.retry()
        }
    }

    private fun readRefreshReason(): HomeSyncReason {
        // A missing key or an unknown name falls back to NETWORK_AVAILABLE.
        val reason = inputData.getString(KEY_REFRESH_REASON)
            ?.let { name -> HomeRefreshReason.entries.firstOrNull { it.name == name } }
            ?: HomeRefreshReason.NETWORK_AVAILABLE
        return HomeSyncReason.fromRefreshReason(reason)
    }

    companion object {
        const val KEY_REFRESH_REASON = "home_refresh_reason"
        private const val MAX_RETRY_COUNT = 3
        private const val CACHE_RETENTION_MILLIS = 30L * 24L * 60L * 60L * 1000L
    }
}
