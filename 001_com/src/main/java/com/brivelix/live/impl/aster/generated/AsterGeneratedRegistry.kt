/*
 * Implements AsterRegistryInstaller with an install step that registers nothing.
 */
package com.brivelix.live.impl.aster.generated

import com.brivelix.aster.runtime.registry.AsterRegistrar
import com.brivelix.aster.runtime.registry.AsterRegistryInstaller

class AsterGeneratedRegistry : AsterRegistryInstaller {
    override fun install(registrar: AsterRegistrar) = Unit
}
