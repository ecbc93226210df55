package com.brivelix.popup.impl.live.data.cache

import com.brivelix.popup.api.model.LivePopupSummary

/**
 * 一个缓存后的直播快照，以及处理器生成它时对应的 cache key。
 */
internal data class LiveEntranceCacheEntry(
    val cacheKey: String,
    val summary: LivePopupSummary?,
    val cachedAtMs: Long,
)
