/*
 * Holds the H5 config for the process: an unlocked read of the volatile field, then a
 * mutex-guarded recheck so callers waiting on the lock reuse a fetched config; null results stay
 * uncached and are retried.
 */
package com.brivelix.web.config

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * 进程内 H5 配置缓存。
 *
 * 仅缓存成功获取的配置。
 */
object CenterPubH5ConfigStore {
    private val repository = CenterPubH5ConfigRepository()
    private val mutex = Mutex()

    @Volatile
    private var cachedConfig: CenterPubH5Config? = null

    suspend fun requireConfig(): CenterPubH5Config? {
        cachedConfig?.let { return it }

        return mutex.withLock {
            cachedConfig?.let { return@withLock it }
            repository.refreshConfig()?.also { cachedConfig = it }
        }
    }

    fun clear() {
        cachedConfig = null
    }
}
