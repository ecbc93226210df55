/*
 * Writes the URL through ScaleHealthAdviceGuideLocalStore, the same store readHealthAdviceGuideUrl
 * reads back.
 */
package com.brivelix.iot.scale.impl.data

import com.brivelix.iot.scale.impl.data.local.ScaleHealthAdviceGuideLocalStore

/**
 * 保存健康建议规范 URL。
 */
internal suspend fun saveHealthAdviceGuideUrl(guideUrl: String) {
    ScaleHealthAdviceGuideLocalStore.saveGuideUrl(guideUrl)
}
