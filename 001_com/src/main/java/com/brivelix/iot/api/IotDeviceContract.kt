/*
 * Shared constants naming the body fat scale product and its device category.
 */
package com.brivelix.iot.api

object IotDeviceContract {
    const val PRODUCT_ID_BODY_FAT_SCALE_V1 = "body_fat_scale_v1"

    /**
     * 设备类型，只表达设备类别。
     */
    const val DEVICE_TYPE_BODY_SCALE = "body_scale"
}
