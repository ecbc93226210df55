/*
 * Registers the app's navigation targets and one capability with an AsterRegistrar inside install.
 * It maps three route paths each to an Activity class, and the capability key "app.user.mine.ad"
 * to UserMineAdCapabilityImpl with a true flag.
 */
package com.brivelix.yuehome.aster.generated

import com.brivelix.aster.runtime.registry.AsterRegistrar
import com.brivelix.aster.runtime.registry.AsterRegistryInstaller
import com.brivelix.yuehome.AgreementDetailActivity
import com.brivelix.yuehome.MainActivity
import com.brivelix.yuehome.WebRouteActivity
import com.brivelix.yuehome.ad.tobid.UserMineAdCapabilityImpl

class AsterGeneratedRegistry : AsterRegistryInstaller {
    override fun install(registrar: AsterRegistrar) {
        registrar.registerRoute("/app/agreement_detail", AgreementDetailActivity::class.java)
        registrar.registerRoute("/app/main", MainActivity::class.java)
        registrar.registerRoute("/app/web_detail", WebRouteActivity::class.java)
        registrar.registerCapability("app.user.mine.ad", UserMineAdCapabilityImpl::class.java, true)
    }
}
