/*
 * Forwards to ScaleHealthAdviceGuideLocalStore; callers must handle the nullable String it
 * returns.
 */
package com.brivelix.iot.scale.impl.data

import com.brivelix.iot.scale.impl.data.local.ScaleHealthAdviceGuideLocalStore

/**
 * 读取本地保存的健康建议规范 URL。
 */
internal suspend fun readHealthAdviceGuideUrl(): String? {
    return ScaleHealthAdviceGuideLocalStore.readGuideUrl()
}
