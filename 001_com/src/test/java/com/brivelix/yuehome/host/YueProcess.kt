package com.brivelix.yuehome.host

import com.brivelix.kit.activity.ActivityLifecycleTracker
import com.brivelix.web.bridge.WebBridgeProviderStore
import com.brivelix.yuehome.agreement.UserAgreementConsentStore
import com.brivelix.yuehome.init.YueSdkInitializer
import com.brivelix.yuehome.network.HomeNetworkRefreshTrigger
import com.brivelix.yuehome.web.BrivelixWebInitializer
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment

/**
 * A new process for a test (with @LazyApplication ON): the once-per-process start guards that earlier tests left
 * set are cleared, then the Application from the manifest is created and runs the app's whole start.
 */
object YueProcess {
    fun start(agreed: Boolean): YueAppDriver {
        YueStubBackend.start()
        (field(YueSdkInitializer::class.java, "alwaysStarted").get(null) as AtomicBoolean).set(false)
        listOf("afterUserAgreementJob", "beforeMainWarmupGateJob", "beforeMainWarmupJob")
            .forEach { field(YueSdkInitializer::class.java, it).set(null, null) }
        field(HomeNetworkRefreshTrigger::class.java, "installed").set(null, false)
        field(ActivityLifecycleTracker::class.java, "installed").set(null, false)
        listOf("initialized", "appConfigObserved").forEach { (field(BrivelixWebInitializer::class.java, it).get(null) as AtomicBoolean).set(false) }
        WebBridgeProviderStore.clear()
        RuntimeEnvironment.getApplication()
        runBlocking { UserAgreementConsentStore.setAgreed(agreed) }
        return YueAppDriver().launch()
    }

    private fun field(type: Class<*>, name: String) = type.getDeclaredField(name).apply { isAccessible = true }
}
