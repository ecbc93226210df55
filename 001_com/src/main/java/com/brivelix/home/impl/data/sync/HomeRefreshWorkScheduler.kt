/*
 * Queues one background home refresh that waits for a network connection, carrying the refresh
 * reason by name for the worker to read back. Work is unique by name, so repeated calls while one
 * is queued or running do not stack.
 */
package com.brivelix.home.impl.data.sync

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.brivelix.home.api.HomeRefreshReason
import java.util.concurrent.TimeUnit

internal object HomeRefreshWorkScheduler {

    /**
     * With KEEP, an enqueue made while this work is pending or running is ignored, including its
     * reason.
     */
    private const val WORK_NAME = "home_refresh"
    /**
     * Exponential backoff from this base gives retry delays of roughly 15, 30, then 60 minutes.
     */
    private const val BACKOFF_DELAY_MINUTES = 15L

    fun enqueue(
        context: Context,
        reason: HomeRefreshReason = HomeRefreshReason.NETWORK_AVAILABLE,
    ) {
        val request = OneTimeWorkRequestBuilder<HomeRefreshWorker>()
            .setInputData(
                workDataOf(
                    HomeRefreshWorker.KEY_REFRESH_REASON to reason.name,
                ),
            )
            .setConstraints(
                Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build(),
            )
            .setBackoffCriteria(
                BackoffPolicy.EXPONENTIAL,
                BACKOFF_DELAY_MINUTES,
                TimeUnit.MINUTES,
            )
            .build()

        WorkManager.getInstance(context.applicationContext)
            .enqueueUniqueWork(
                WORK_NAME,
                ExistingWorkPolicy.KEEP,
                request,
            )
    }
}
