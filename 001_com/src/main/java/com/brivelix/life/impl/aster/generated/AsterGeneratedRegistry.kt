/*
 * Maps the "/life/search" route to LifeSearchActivity when the Aster runtime calls install with
 * its registrar.
 */
package com.brivelix.life.impl.aster.generated

import com.brivelix.aster.runtime.registry.AsterRegistrar
import com.brivelix.aster.runtime.registry.AsterRegistryInstaller
import com.brivelix.life.impl.ui.activity.LifeSearchActivity

class AsterGeneratedRegistry : AsterRegistryInstaller {
    override fun install(registrar: AsterRegistrar) {
        registrar.registerRoute("/life/search", LifeSearchActivity::class.java)
    }
}
