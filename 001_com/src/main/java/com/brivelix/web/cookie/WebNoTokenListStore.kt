/*
 * Fetches the remote no-token list at most once per process and shares that outcome with every
 * caller. A lazily created Deferred, started on an IO scope with a SupervisorJob, holds the
 * result, and get suspends until it completes.
 */
package com.brivelix.web.cookie

import com.brivelix.architecture.network.ApiFactory
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import java.util.concurrent.CancellationException

internal object WebNoTokenListStore {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    // Fetched once; null when the request failed.
    private val result: Deferred<List<String>?> by lazy {
        scope.async {
            try {
                // A null data field becomes an empty list, so an empty result still means the
                // request succeeded.
                ApiFactory.create(WebRemoteOpsConfigApi::class)
                    .noTokenList()
                    .data
                    .orEmpty()
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                Quill.error(
                    message = "Web remote no-token list failed.",
                    throwable = error,
                    tag = TAG,
                )
                // The failure is cached as well, so later get calls return null without retrying.
                null
            }
        }
    }

    suspend fun get(): List<String>? = result.await()

    private const val TAG = "WebNoTokenListStore"
}
