/*
 * Reads the full stored profile, then keeps only its heightCm value.
 */
package com.brivelix.iot.scale.impl.data

import com.brivelix.iot.scale.impl.data.local.ScaleUserProfileLocalStore

/**
 * 读取本地保存的身高（厘米）。
 */
internal suspend fun readHeightCm(): Int {
    return ScaleUserProfileLocalStore.read().heightCm
}
