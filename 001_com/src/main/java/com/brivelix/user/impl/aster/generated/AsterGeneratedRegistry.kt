/*
 * Registers UserCapabilityImpl with the Aster registrar under the key "user.capability.default",
 * passing true as the third argument.
 */
package com.brivelix.user.impl.aster.generated

import com.brivelix.aster.runtime.registry.AsterRegistrar
import com.brivelix.aster.runtime.registry.AsterRegistryInstaller
import com.brivelix.user.impl.capability.UserCapabilityImpl

internal class AsterGeneratedRegistry : AsterRegistryInstaller {
    override fun install(registrar: AsterRegistrar) {
        registrar.registerCapability(
            "user.capability.default",
            UserCapabilityImpl::class.java,
            true,
        )
    }
}
