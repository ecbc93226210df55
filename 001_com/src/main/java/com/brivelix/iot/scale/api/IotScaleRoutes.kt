package com.brivelix.iot.scale.api

/**
 * IoT 秤路由路径。
 */
object IotScaleRoutes {
    /** 扫描页 */
    const val SCAN = "/iot_scale/scan"

    /** 连接准备页 */
    const val CONNECT_PREP = "/iot_scale/connect_prep"

    /** 权限准备页 */
    const val PERMISSION_PREP = "/iot_scale/permission_prep"

    /** 测量页 */
    const val MEASURE = "/iot_scale/measure"

    /** 报告结果页 */
    const val REPORT = "/iot_scale/report"

    /** 绑定成功页 */
    const val BIND_SUCCESS = "/iot_scale/bind_success"

    /** 设备管理页 */
    const val DEVICE_MANAGE = "/iot_scale/device_manage"

    /** 设备命名页 */
    const val DEVICE_RENAME = "/iot_scale/device_rename"

    /** 用户档案页 */
    const val USER_PROFILE = "/iot_scale/user_profile"

    /** 称重页 */
    const val WEIGHING = "/iot_scale/weighing"

    /** 体测历史页 */
    const val HISTORY = "/iot_scale/history"
}
