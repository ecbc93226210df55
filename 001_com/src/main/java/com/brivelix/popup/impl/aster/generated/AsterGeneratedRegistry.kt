/*
 * Registers the popup module's three capability classes with Aster: install receives a registrar
 * and maps the keys popup.host, popup.live and popup.scheduler to the host, live and scheduler
 * implementation classes, each with the same boolean flag. It passes classes, not instances, so
 * the registrar decides when objects are created.
 */
package com.brivelix.popup.impl.aster.generated

import com.brivelix.aster.runtime.registry.AsterRegistrar
import com.brivelix.aster.runtime.registry.AsterRegistryInstaller
import com.brivelix.popup.impl.capability.LivePopupCapabilityImpl
import com.brivelix.popup.impl.capability.PopupHostCapabilityImpl
import com.brivelix.popup.impl.capability.PopupSchedulerCapabilityImpl

class AsterGeneratedRegistry : AsterRegistryInstaller {
    override fun install(registrar: AsterRegistrar) {
        registrar.registerCapability(
            "popup.host",
            PopupHostCapabilityImpl::class.java,
            true
        )
        registrar.registerCapability(
            "popup.live",
            LivePopupCapabilityImpl::class.java,
            true
        )
        registrar.registerCapability(
            "popup.scheduler",
            PopupSchedulerCapabilityImpl::class.java,
            true
        )
    }
}
