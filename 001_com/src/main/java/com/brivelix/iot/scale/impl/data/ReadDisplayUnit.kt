/*
 * Suspending read of the saved display unit, delegated entirely to ScaleSettingsLocalStore;
 * callers need a coroutine.
 */
package com.brivelix.iot.scale.impl.data

import com.brivelix.iot.scale.impl.data.local.ScaleSettingsLocalStore
import com.brivelix.iot.scale.impl.model.domain.WeightUnit

/**
 * 读取当前保存的显示单位。
 */
internal suspend fun readDisplayUnit(): WeightUnit {
    return ScaleSettingsLocalStore.getDisplayUnit()
}
