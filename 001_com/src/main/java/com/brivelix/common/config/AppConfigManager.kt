/*
 * Holds the app configuration in a StateFlow that starts from a default AppConfig and is replaced
 * whenever the repository returns one. A one-time initialize call restores the cached config and
 * then refreshes from remote on the IO dispatcher. refreshRemoteConfig can refresh again later.
 * Both paths run under one mutex, so loads never interleave. Readers observe configFlow or read
 * currentConfig.
 */
package com.brivelix.common.config

import com.brivelix.common.model.domain.config.AppConfig
import com.brivelix.common.repository.AppConfigRepository
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import com.brivelix.quill.QuillWriter
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

object AppConfigManager {
    private const val TAG = "AppConfigManager"
    private val mutableConfig = MutableStateFlow(AppConfig())
    private val initialized = AtomicBoolean(false)
    private val operationMutex = Mutex()

    private val repository = AppConfigRepository()

    val configFlow: StateFlow<AppConfig> = mutableConfig.asStateFlow()

    fun initialize(
        scope: CoroutineScope,
        onInitialLoadComplete: ((AppConfigInitialLoadResult) -> Unit)? = null,
    ) {
        // compareAndSet lets only the first call start loading; later calls just log at INFO, when
        // a writer is registered, and return.
        if (!initialized.compareAndSet(false, true)) {
            val writers: List<QuillWriter> = Quill.selectWriters(QuillLevel.INFO, TAG)
            if (writers.isNotEmpty()) {
                Quill.publish(writers, QuillLevel.INFO, TAG, null, "App config manager already initialized.")
            }
            return
        }

        scope.launch(Dispatchers.IO) {
            val result = operationMutex.withLock {
                // The cache is applied first so that a remote result overwrites it. A null from
                // either step keeps the previous value, so a cache hit plus a failed remote
                // refresh reports true, false.
                val restoredFromCache = restoreCachedConfigLocked() != null
                val refreshedFromRemote = refreshRemoteConfigLocked() != null
                AppConfigInitialLoadResult(
                    restoredFromCache = restoredFromCache,
                    refreshedFromRemote = refreshedFromRemote,
                    currentConfig = currentConfig(),
                )
            }
            // The callback runs after the lock is released, on the IO dispatcher rather than the
            // caller's thread.
            onInitialLoadComplete?.invoke(result)
        }
    }

    fun currentConfig(): AppConfig = mutableConfig.value

    suspend fun refreshRemoteConfig(): AppConfig? = withContext(Dispatchers.IO) {
        operationMutex.withLock {
            refreshRemoteConfigLocked()
        }
    }

    private suspend fun restoreCachedConfigLocked(): AppConfig? {
        return repository.restoreConfig()?.also { config ->
            updateConfig(config)
        }
    }

    private suspend fun refreshRemoteConfigLocked(): AppConfig? {
        return repository.refreshConfig()?.also { config ->
            updateConfig(config)
        }
    }

    private fun updateConfig(config: AppConfig) {
        mutableConfig.value = config
    }
}
