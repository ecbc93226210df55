/*
 * Returns ScaleDeviceLocalStore's result unchanged, so a null from the store reaches callers as
 * null.
 */
package com.brivelix.iot.scale.impl.data

import com.brivelix.iot.scale.impl.data.local.ScaleDeviceLocalStore
import com.brivelix.iot.scale.impl.model.domain.ScaleDevice

/**
 * 读取本地持久化的设备绑定信息。
 */
internal suspend fun readScaleDevice(): ScaleDevice? {
    return ScaleDeviceLocalStore.read()
}
