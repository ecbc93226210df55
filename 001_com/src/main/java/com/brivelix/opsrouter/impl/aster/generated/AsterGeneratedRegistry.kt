/*
 * Registers OpsRouterImpl with the Aster registrar under the capability key "ops_router.router",
 * with the singleton flag set.
 */
package com.brivelix.opsrouter.impl.aster.generated

import com.brivelix.aster.runtime.registry.AsterRegistrar
import com.brivelix.aster.runtime.registry.AsterRegistryInstaller
import com.brivelix.opsrouter.impl.OpsRouterImpl

/**
 * Aster 生成注册表入册点
 */
internal class AsterGeneratedRegistry : AsterRegistryInstaller {
    override fun install(registrar: AsterRegistrar) {
        registrar.registerCapability("ops_router.router", OpsRouterImpl::class.java, singleton = true)
    }
}
