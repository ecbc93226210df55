/*
 * Binds eleven path strings under the /iot_scale/ prefix to the scale module's activity classes by
 * passing each pair to an AsterRegistrar when install is called. The class holds no state, and
 * every call makes the same eleven registerRoute calls in the same order. What a second install
 * does therefore depends on how the registrar handles a path it has already seen.
 */
package com.brivelix.iot.scale.impl.aster.generated

import com.brivelix.aster.runtime.registry.AsterRegistrar
import com.brivelix.aster.runtime.registry.AsterRegistryInstaller
import com.brivelix.iot.scale.impl.ui.activity.ScaleBindSuccessActivity
import com.brivelix.iot.scale.impl.ui.activity.ScaleConnectPrepActivity
import com.brivelix.iot.scale.impl.ui.activity.ScaleDeviceManageActivity
import com.brivelix.iot.scale.impl.ui.activity.ScaleDeviceRenameActivity
import com.brivelix.iot.scale.impl.ui.activity.ScaleMeasureActivity
import com.brivelix.iot.scale.impl.ui.activity.ScaleMeasureHistoryActivity
import com.brivelix.iot.scale.impl.ui.activity.ScaleMeasureReportActivity
import com.brivelix.iot.scale.impl.ui.activity.ScalePermissionPrepActivity
import com.brivelix.iot.scale.impl.ui.activity.ScaleScanActivity
import com.brivelix.iot.scale.impl.ui.activity.ScaleUserProfileActivity
import com.brivelix.iot.scale.impl.ui.activity.ScaleWeighingActivity

class AsterGeneratedRegistry : AsterRegistryInstaller {
    /**
     * Paths do not always repeat the class name: /iot_scale/history leads to
     * ScaleMeasureHistoryActivity and /iot_scale/report leads to ScaleMeasureReportActivity. A
     * caller must use the path string exactly as written here, not one built from the activity
     * name.
     */
    override fun install(registrar: AsterRegistrar) {
        registrar.registerRoute("/iot_scale/bind_success", ScaleBindSuccessActivity::class.java)
        registrar.registerRoute("/iot_scale/connect_prep", ScaleConnectPrepActivity::class.java)
        registrar.registerRoute("/iot_scale/device_manage", ScaleDeviceManageActivity::class.java)
        registrar.registerRoute("/iot_scale/device_rename", ScaleDeviceRenameActivity::class.java)
        registrar.registerRoute("/iot_scale/history", ScaleMeasureHistoryActivity::class.java)
        registrar.registerRoute("/iot_scale/measure", ScaleMeasureActivity::class.java)
        registrar.registerRoute("/iot_scale/permission_prep", ScalePermissionPrepActivity::class.java)
        registrar.registerRoute("/iot_scale/report", ScaleMeasureReportActivity::class.java)
        registrar.registerRoute("/iot_scale/scan", ScaleScanActivity::class.java)
        registrar.registerRoute("/iot_scale/user_profile", ScaleUserProfileActivity::class.java)
        registrar.registerRoute("/iot_scale/weighing", ScaleWeighingActivity::class.java)
    }
}
