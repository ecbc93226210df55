/*
 * Registers this module's one capability with the Aster registry: when install runs, the key
 * home.refresh is bound to the HomeRefreshCapabilityImpl class.
 */
package com.brivelix.home.impl.aster.generated

import com.brivelix.aster.runtime.registry.AsterRegistrar
import com.brivelix.aster.runtime.registry.AsterRegistryInstaller
import com.brivelix.home.impl.api.HomeRefreshCapabilityImpl

class AsterGeneratedRegistry : AsterRegistryInstaller {
    override fun install(registrar: AsterRegistrar) {
        registrar.registerCapability("home.refresh", HomeRefreshCapabilityImpl::class.java,true)
    }
}
