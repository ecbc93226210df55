/*
 * Registers this module's two capability implementations with the Aster registrar under string
 * ids, each with the same true flag. The implementations are passed as Class objects, not as
 * instances.
 */
package com.brivelix.iot.impl.aster.generated

import com.brivelix.aster.runtime.registry.AsterRegistrar
import com.brivelix.aster.runtime.registry.AsterRegistryInstaller
import com.brivelix.iot.impl.IotDeviceCapabilityImpl
import com.brivelix.iot.impl.IotTelemetrySecurityCapabilityImpl

internal class AsterGeneratedRegistry : AsterRegistryInstaller {
    override fun install(registrar: AsterRegistrar) {
        registrar.registerCapability(
            "iot.device_management",
            IotDeviceCapabilityImpl::class.java,
            true,
        )
        registrar.registerCapability(
            "iot.telemetry_security",
            IotTelemetrySecurityCapabilityImpl::class.java,
            true,
        )
    }
}
