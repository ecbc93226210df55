/*
 * Installs this module into the Aster registry. When install runs, it binds six route paths to
 * their activity classes and registers AssistantCapabilityImpl under the key assistant.local. The
 * paths are written here as literals that equal the constants in AssistantRoutes, so the two must
 * be changed together.
 */
package com.brivelix.assistant.impl.aster.generated

import com.brivelix.assistant.impl.api.AssistantCapabilityImpl
import com.brivelix.assistant.impl.ui.CalendarActivity
import com.brivelix.assistant.impl.ui.ChecklistActivity
import com.brivelix.assistant.impl.ui.ConversionActivity
import com.brivelix.assistant.impl.ui.DateCalculationActivity
import com.brivelix.assistant.impl.ui.RandomPickerActivity
import com.brivelix.assistant.impl.ui.RatioActivity
import com.brivelix.aster.runtime.registry.AsterRegistrar
import com.brivelix.aster.runtime.registry.AsterRegistryInstaller

/** 注册本模块的路由和能力。 */
class AsterGeneratedRegistry : AsterRegistryInstaller {
    override fun install(registrar: AsterRegistrar) {
        registrar.registerRoute("/assistant/calendar", CalendarActivity::class.java)
        registrar.registerRoute("/assistant/checklist", ChecklistActivity::class.java)
        registrar.registerRoute("/assistant/conversion", ConversionActivity::class.java)
        registrar.registerRoute("/assistant/date", DateCalculationActivity::class.java)
        registrar.registerRoute("/assistant/random", RandomPickerActivity::class.java)
        registrar.registerRoute("/assistant/ratio", RatioActivity::class.java)
        // The capability is given as a class rather than an instance, together with a flag set to
        // true whose effect is decided by the registrar.
        registrar.registerCapability(
            "assistant.local",
            AssistantCapabilityImpl::class.java,
            true
        )
    }
}
