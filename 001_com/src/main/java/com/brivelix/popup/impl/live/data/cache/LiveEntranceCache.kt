/*
 * Caches live popup summaries in memory by key, stamps each with the time the caller passes in,
 * and answers lookups with Hit or Miss. Age is measured against the caller's nowMs, and an entry
 * past the TTL is dropped on the read that finds it stale. A null summary is stored like any other
 * and comes back as a hit.
 */
package com.brivelix.popup.impl.live.data.cache

import com.brivelix.popup.api.model.LivePopupSummary
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import java.util.concurrent.ConcurrentHashMap

/**
 * 处理器进程内的直播快照缓存，条目超过 TTL 后视为未命中。
 */
internal class LiveEntranceCache(
    private val ttlMillis: Long = DEFAULT_TTL_MILLIS,
) {
    private val entries = ConcurrentHashMap<String, LiveEntranceCacheEntry>()

    fun get(cacheKey: String, nowMs: Long): CacheLookup {
        val entry = entries[cacheKey]
        if (entry == null) {
            Quill.debug(TAG) { "cache miss. key=$cacheKey" }
            return CacheLookup.Miss
        }
        // Age equal to the TTL is still a hit: with the 30 000 ms default, an entry cached at 1
        // 000 hits at 31 000 and misses at 31 001.
        val age = nowMs - entry.cachedAtMs
        // On expiry, the two-argument remove deletes only this stale entry, so a newer value put
        // for the same key in the meantime is kept.
        return if (age <= ttlMillis) {
            Quill.debug(TAG) { "cache hit. key=$cacheKey ageMs=$age bannerId=${entry.summary?.bannerId}" }
            CacheLookup.Hit(entry)
        } else {
            // 过期后立刻移除，避免缓存不断增长或重复返回陈旧结果。
            entries.remove(cacheKey, entry)
            Quill.debug(TAG) { "cache expired. key=$cacheKey ageMs=$age" }
            CacheLookup.Miss
        }
    }

    fun put(cacheKey: String, summary: LivePopupSummary?, nowMs: Long) {
        entries[cacheKey] = LiveEntranceCacheEntry(
            cacheKey = cacheKey,
            summary = summary,
            cachedAtMs = nowMs,
        )
        Quill.debug(TAG) { "cache put. key=$cacheKey bannerId=${summary?.bannerId}" }
    }

    fun clear() {
        entries.clear()
        Quill.debug(TAG) { "cache cleared" }
    }

    sealed class CacheLookup {
        data class Hit(
            val entry: LiveEntranceCacheEntry,
        ) : CacheLookup()

        data object Miss : CacheLookup()
    }

    private companion object {
        private const val DEFAULT_TTL_MILLIS = 30_000L

        private const val TAG = "LiveEntranceCache"
    }
}
