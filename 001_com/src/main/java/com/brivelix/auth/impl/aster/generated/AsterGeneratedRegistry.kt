/*
 * Provides an installer that registers AuthCapabilityImpl with the Aster registrar when install is
 * called.
 */
package com.brivelix.auth.impl.aster.generated

import com.brivelix.aster.runtime.registry.AsterRegistrar
import com.brivelix.aster.runtime.registry.AsterRegistryInstaller
import com.brivelix.auth.impl.capability.AuthCapabilityImpl

/**
 * 鉴权域真实能力注册点。
 *
 * 把 AuthCapabilityImpl 注册为默认的鉴权能力实现。
 */
class AsterGeneratedRegistry : AsterRegistryInstaller {
    override fun install(registrar: AsterRegistrar) {
        // Passes the class object, not an instance, under the key auth.capability.default, along
        // with the flag true.
        registrar.registerCapability(
            "auth.capability.default",
            AuthCapabilityImpl::class.java,
            true
        )
    }
}
